/*
 * Serves one file from the directory returned by getWebInfLibPath, chosen by the last path segment
 * of the request URI, for both GET and POST. A missing file gets 404. A request whose
 * If-Modified-Since is not older than the file's modification time, truncated to seconds, gets
 * 304. Any other request gets the file streamed back with type, caching, date and length headers.
 */
package com.lanveto.chronicall.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletRelay extends XimaHttpServlet 
{
	private static final long serialVersionUID = 6577380492759876049L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		String filename = req.getRequestURI();
		int i = filename.lastIndexOf('/');
		// The substring keeps the leading slash, so "/app/lib/client.jar" becomes "/client.jar",
		// which is appended directly to the library path and also used in the Content-disposition
		// name.
		filename = filename.substring(i);
		
		File jar = new File(HostFactory.getHost().getWebInfLibPath() + filename);
		if(!jar.exists())
		{
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		// HTTP dates have second precision, so compare against the file time truncated to seconds
		if(req.getHeader("If-Modified-Since") != null && req.getDateHeader("If-Modified-Since") >= jar.lastModified() / 1000 * 1000)
		{
			// getDateHeader returns milliseconds, so a header equal to or later than the truncated
			// time means the client's copy is current.
			resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			resp.setDateHeader("Date", System.currentTimeMillis());
			return;
		}
		
		FileInputStream fis = new FileInputStream(jar);
		
		try
		{
			resp.setContentType("application/java-archive"); // this is the official mime type for java archive zips
		
			resp.setHeader("Cache-Control", "private");
			resp.setHeader("Content-disposition", "filename=\"" + filename + "\"");
			resp.setDateHeader("Last-Modified", jar.lastModified());
			resp.setDateHeader("Date", System.currentTimeMillis());
			resp.setContentLength((int)jar.length());
			
			byte[] buffer = new byte[4096];
			int read = 0;
			
			// Copies in 4096-byte chunks until read returns -1 at end of file; the finally block
			// closes the stream even if a write fails.
			while((read = fis.read(buffer)) > 0)
			{
				resp.getOutputStream().write(buffer, 0, read);
			}
		}
		finally
		{
			fis.close();
		}
	}
}
