/*
 * Servlet that starts, stops or restarts the application and database services according to
 * request parameters; GET is handled the same way as POST. The restart, start and stop parameters
 * each hold a flag string in which index 0 selects the database service and index 1 the
 * application service. They are processed in that order within one request. The host's reply texts
 * are joined, logged to stderr and written back as the response body.
 */
package com.lanveto.chronicall.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceManager extends XimaHttpServlet {
	private static final int DATABASE_SERVICE = 0;
	private static final int CHRONICALL_SERVICE = 1;
	
	private static final long serialVersionUID = 1090225070043528875L;
	
	@Override
	public void init() throws ServletException {
		super.init();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		InputStream in = request.getInputStream();
		OutputStream out = response.getOutputStream();
		
		try {
			StringBuilder error = new StringBuilder();
			
			String whichServices;
			if ((whichServices = request.getParameter("restart")) != null)
			{
				// both
				if ('1' == whichServices.charAt(DATABASE_SERVICE))
				{
					error.append(HostFactory.getHost().instructService(ServiceInstruction.STOP,"Chronicall"));
					error.append(HostFactory.getHost().instructService(ServiceInstruction.RESTART,"ChronicallPsql"));
					error.append(HostFactory.getHost().instructService(ServiceInstruction.START,"Chronicall"));
				} 
				else if ('1' == whichServices.charAt(CHRONICALL_SERVICE))
				{
					// just chronicall
					error.append(HostFactory.getHost().instructService(ServiceInstruction.RESTART,"Chronicall"));
				}
			}
			if ((whichServices = request.getParameter("start")) != null)
			{
				// both
				if ('1' == whichServices.charAt(CHRONICALL_SERVICE)) {
					error.append(HostFactory.getHost().instructService(ServiceInstruction.START,"ChronicallPsql"));
					error.append(HostFactory.getHost().instructService(ServiceInstruction.START,"Chronicall"));
				}
				// database service
				else if ('1' == whichServices.charAt(DATABASE_SERVICE)) {
					error.append(HostFactory.getHost().instructService(ServiceInstruction.START,"ChronicallPsql"));
				}
			}

			if ((whichServices = request.getParameter("stop")) != null)
			{
				// database service first
				if ('1' == whichServices.charAt(DATABASE_SERVICE)) {
					error.append(HostFactory.getHost().instructService(ServiceInstruction.STOP,"ChronicallPsql"));
				}
				else if ('1' == whichServices.charAt(CHRONICALL_SERVICE)) {
					error.append(HostFactory.getHost().instructService(ServiceInstruction.STOP,"Chronicall"));
				}
			}
			
			System.err.println(error.toString());
			out.write(error.toString().getBytes());
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a flag string too short for the index being read (for
			// example start=1, where charAt(1) throws), is answered with status 500 and the
			// exception text.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		} finally {
			// out may already be closed by the success path before this finally block closes both
			// streams.
			if (in != null) {
				in.close();
				in = null;
			}
			
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}
	
}
