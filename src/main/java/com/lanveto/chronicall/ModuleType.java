package com.lanveto.chronicall;

/**
 * The licensed modules. Each id is a bit of the licence and the number of its xima jar.
 */
public enum ModuleType
{
	STANDARD_REPORTS(1),
	CUSTOM_REPORTS(2),
	RECORDING_LIBRARY(4),
	REALTIME(8);
	
	private int id;
	
	private ModuleType(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
}
