package com.lanveto.chronicall.server.messages;

import java.io.Serializable;

/**
 * A request posted to the MainServlet. T is the type of the object the handler answers with.
 */
public abstract class Request<T> implements Serializable
{
	private static final long serialVersionUID = 1L;
}
