package com.lanveto.chronicall.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The little of a servlet container that the servlets use: a request with a body, parameters
 * and headers, a response that keeps its status, headers and body, and a config whose context
 * maps every path into the scratch webapp.
 */
public class FakeHttp
{
	public final Map<String, String> parameters = new HashMap<String, String>();
	public final Map<String, Object> requestHeaders = new HashMap<String, Object>();
	public final Map<String, Object> responseHeaders = new HashMap<String, Object>();
	public final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
	public String uri = "/";
	public byte[] requestBody = new byte[0];
	public int status = 200;

	public HttpServletRequest request()
	{
		final ByteArrayInputStream body = new ByteArrayInputStream(requestBody);
		final ServletInputStream in = new ServletInputStream()
		{
			public int read()
			{
				return body.read();
			}
			public boolean isFinished()
			{
				return body.available() == 0;
			}
			public boolean isReady()
			{
				return true;
			}
			public void setReadListener(ReadListener listener)
			{
			}
		};
		return proxy(HttpServletRequest.class, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				if(name.equals("getInputStream")) return in;
				if(name.equals("getRequestURI")) return uri;
				if(name.equals("getParameter")) return parameters.get(args[0]);
				if(name.equals("getHeader")) return requestHeaders.containsKey(args[0]) ? requestHeaders.get(args[0]).toString() : null;
				if(name.equals("getDateHeader")) return requestHeaders.containsKey(args[0]) ? (Long) requestHeaders.get(args[0]) : -1L;
				throw new UnsupportedOperationException(name);
			}
		});
	}

	public HttpServletResponse response()
	{
		final ServletOutputStream out = new ServletOutputStream()
		{
			public void write(int b)
			{
				responseBody.write(b);
			}
			public boolean isReady()
			{
				return true;
			}
			public void setWriteListener(WriteListener listener)
			{
			}
		};
		return proxy(HttpServletResponse.class, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				if(name.equals("getOutputStream")) return out;
				if(name.equals("setStatus") || name.equals("sendError")) status = (Integer) args[0];
				else if(name.startsWith("set") && name.endsWith("Header")) responseHeaders.put((String) args[0], args[1]);
				else if(!name.equals("setContentType") && !name.equals("setContentLength")) throw new UnsupportedOperationException(name);
				return null;
			}
		});
	}

	/**
	 * A servlet config whose context resolves real paths under the scratch webapp root
	 */
	public static ServletConfig config(final String webappRoot)
	{
		final ServletContext context = proxy(ServletContext.class, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if(method.getName().equals("getRealPath")) return webappRoot + args[0];
				if(method.getName().equals("log")) return null;
				throw new UnsupportedOperationException(method.getName());
			}
		});
		return proxy(ServletConfig.class, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if(method.getName().equals("getServletContext")) return context;
				if(method.getName().equals("getServletName")) return "test";
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler)
	{
		return (T) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class<?>[] {type}, handler);
	}
}
