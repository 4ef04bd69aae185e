package com.lanveto.chronicall.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanveto.chronicall.TestSupport;
import com.lanveto.chronicall.server.messages.Request;
import com.lanveto.chronicall.server.messages.Response;
import com.lanveto.servlettools.WebXmlUpdater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MainServlet as Tomcat starts it: its init finds the Initializer in chronicallServer.jar and
 * the RequestHandlers of a module jar, then it answers serialized Requests.
 */
public class ServletTest
{
	public static class EchoRequest extends Request<String>
	{
		private static final long serialVersionUID = 1L;
		String text;
		Object attachment;
	}

	public static class UnmappedRequest extends Request<String>
	{
		private static final long serialVersionUID = 1L;
	}

	public static class EchoHandler implements RequestHandler
	{
		public Object handleRequest(Request<?> r, HttpServletResponse response)
		{
			return "echo: " + ((EchoRequest) r).text;
		}

		public List<Class<?>> getHandledRequests()
		{
			return Collections.<Class<?>>singletonList(EchoRequest.class);
		}
	}

	private static Servlet servlet;
	private static String startLog;

	@BeforeClass
	public static void start() throws Exception
	{
		TestSupport.jar(new File(TestSupport.LIB, "chronicallServer.jar"), SystemValidatorInitializer.class);
		TestSupport.jar(new File(TestSupport.LIB, "reports-ximas.jar"), EchoHandler.class, EchoRequest.class);
		servlet = new Servlet();
		startLog = TestSupport.captureOut(() -> {
			try
			{
				servlet.init(FakeHttp.config(TestSupport.LIB.getParentFile().getParent()));
			}
			catch(Exception e)
			{
				throw new Error(e);
			}
		});
	}

	private static Response post(Request<?> request) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(request);
		out.close();
		FakeHttp http = new FakeHttp();
		http.requestBody = bytes.toByteArray();
		servlet.doPost(http.request(), http.response());
		return (Response) new ObjectInputStream(new ByteArrayInputStream(http.responseBody.toByteArray())).readObject();
	}

	@Test
	public void startValidatesTheSystem() throws Exception
	{
		assertTrue(startLog.contains("-----Begin System Validation-----"));
		assertTrue(startLog.contains("Finished Updating sequence ids"));
		assertTrue(WebXmlUpdater.containsWebXmlEntry(TestSupport.WEB_XML, "MainServlet"));
	}

	@Test
	public void mappedRequestGetsTheHandlersAnswer() throws Exception
	{
		EchoRequest request = new EchoRequest();
		request.text = "hello";
		request.attachment = new ArrayList<Object>(Arrays.asList(new Date(0), 1L, new int[] {2}));
		Response response = post(request);
		assertNull(response.getError());
		assertEquals("echo: hello", response.getResponseObject());
	}

	@Test
	public void mappedRequestHoldingAnOutsideClassGetsAServerError() throws Exception
	{
		EchoRequest request = new EchoRequest();
		request.text = "hello";
		request.attachment = new File("notes.txt");
		Response response = post(request);
		assertNull(response.getResponseObject());
		assertNotNull(response.getError());
	}

	@Test
	public void unmappedRequestGetsAServerError() throws Exception
	{
		Response response = post(new UnmappedRequest());
		assertNull(response.getResponseObject());
		assertNotNull(response.getError());
	}
}
