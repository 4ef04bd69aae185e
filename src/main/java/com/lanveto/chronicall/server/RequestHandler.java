/*
 * Contract for objects that serve typed requests and report which request classes they accept.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.server.messages.Request;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface RequestHandler
{

	public Object handleRequest(Request<?> r, HttpServletResponse response) throws ServerError;
	
	/**
	 * Lists the request classes this handler answers.
	 */
	public List<Class<?>> getHandledRequests();
}
