package com.lanveto.chronicall.connection;

/**
 * Carries a value out of an anonymous listener.
 */
public class GenericWrapper<T>
{
	private T value;
	
	public T getValue()
	{
		return value;
	}
	
	public void setValue(T value)
	{
		this.value = value;
	}
}
