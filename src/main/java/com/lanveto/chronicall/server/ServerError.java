package com.lanveto.chronicall.server;

public class ServerError extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServerError(String message)
	{
		super(message);
	}
	
	public ServerError(Throwable cause)
	{
		super(cause);
	}
}
