/*
 * Shared servlet base; its init only passes through to HttpServlet, and XimaHtmlServlet extends
 * it.
 */
package com.lanveto.chronicall.server;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class XimaHttpServlet extends HttpServlet
{
	
	private static final long serialVersionUID = -781846006462460778L;

	public void init() throws ServletException
	{
		super.init();
	}
}
