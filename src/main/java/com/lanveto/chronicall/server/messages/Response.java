package com.lanveto.chronicall.server.messages;

import com.lanveto.chronicall.server.ServerError;

import java.io.Serializable;

/**
 * The answer the MainServlet writes back: the handler's result, or the error that stopped it.
 */
public class Response implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Object responseObject;
	private ServerError error;
	
	public Response(Object responseObject, ServerError error)
	{
		this.responseObject = responseObject;
		this.error = error;
	}
	
	public Object getResponseObject()
	{
		return responseObject;
	}
	
	public ServerError getError()
	{
		return error;
	}
}
