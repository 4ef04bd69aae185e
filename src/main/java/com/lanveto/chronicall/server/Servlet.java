/*
 * Answers each HTTP request by reading one Java-serialized object from the body and passing it to
 * the RequestHandler registered for its exact class. It then writes back a serialized Response
 * carrying either the handler's result or a ServerError. The class-to-handler map is static and
 * filled by init, which scans jars under WEB-INF/lib and creates an instance of each
 * RequestHandler and Initializer class found there. It then registers the handlers and only
 * afterwards runs the initializers. doGet reads the map built by init, so init must run first.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.server.messages.Request;
import com.lanveto.chronicall.server.messages.Response;
import com.lanveto.chronicall.server.messages.Streamable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Servlet extends XimaHttpServlet {
	private static final long serialVersionUID = -8445051546147428572L;
	/**
	 * Shared by all instances and replaced on each init. Keys are compared as exact classes, so a
	 * subclass of a mapped request class finds no handler.
	 */
	private static Map<Class<?>, RequestHandler> requestHandlers;
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST and GET are processed identically.
		doGet(req, resp);
	}
	
	/**
	 * This is the main point of entry for the given server
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ObjectInputStream ois = null;
        ObjectOutputStream oos = null;
        Object request = null;
        try {
        	// The stream checks each class as it is resolved, so an unwanted class is rejected
        	// before any of its objects are built.
        	ois = new ObjectInputStream(req.getInputStream()) {
        		private boolean rootResolved;

        		@Override
        		protected Class<?> resolveClass(ObjectStreamClass desc)
        				throws IOException, ClassNotFoundException {
        			Class<?> resolved = super.resolveClass(desc);
        			// The first descriptor resolved is the root object's own class, and it must be
        			// a key of the map. For example, a stream whose root is a HashMap fails here
        			// before its contents are read.
        			if (!rootResolved) {
        				rootResolved = true;
        				if (!requestHandlers.containsKey(resolved)) {
        					throw new InvalidClassException(desc.getName(),
        							"is not mapped to a RequestHandler object");
        				}
        			} else {
        				// inside a Request only the project's own classes and plain JDK values
        				Class<?> type = resolved;
        				// Arrays are judged by their innermost component, e.g. String[][] is
        				// checked as String.
        				while (type.isArray()) {
        					type = type.getComponentType();
        				}
        				// The pattern allows no further dot after the package, so
        				// java.util.ArrayList passes but java.util.concurrent.ConcurrentHashMap
        				// does not.
        				if (!type.isPrimitive() && !type.getName().startsWith("com.lanveto.")
        						&& !type.getName().matches("java\\.(lang|util|math)\\.[^.]+")) {
        					throw new InvalidClassException(desc.getName(),
        							"is not allowed inside a Request");
        				}
        			}
        			return resolved;
        		}

        		@Override
        		protected Class<?> resolveProxyClass(String[] interfaces)
        				throws IOException, ClassNotFoundException {
        			// A proxy cannot be the root object; once the root has been checked, proxies
        			// go through the default resolution.
        			if (!rootResolved) {
        				throw new InvalidClassException("The received proxy object is not a Request");
        			}
        			return super.resolveProxyClass(interfaces);
        		}
        	};
            request = ois.readObject();
            // A null root leaves the response body empty.
            if (request != null) {
            	if (!(request instanceof Request)) {
            		throw new ServerError("The received Oject: "
            				+ request.getClass().getCanonicalName()
            				+ " doesn't extend Request<?>");
            	}
            	if (!requestHandlers.containsKey(request.getClass())) {
            		throw new ServerError("The received Request: "
            				+ request.getClass().getCanonicalName()
            				+ " is not mapped to a RequestHandler object");
            	}
            	// The handler also gets the raw servlet response.
            	Object responseObject
            		= requestHandlers.get(request.getClass())
            			.handleRequest((Request<?>) request, resp);
            	// For Streamable requests nothing is written here, so any output must come from
            	// the handler through resp.
            	if (!(request instanceof Streamable)) {
            		oos = new ObjectOutputStream(resp.getOutputStream());
                	oos.writeObject(new Response(responseObject, null));
            	}
            }
        } catch (ServerError e) {
            e.printStackTrace();
            oos = new ObjectOutputStream(resp.getOutputStream());
            oos.writeObject(new Response(null, e));
            return;
        } catch (Throwable t) {
        	t.printStackTrace();
        	ServerError error = new ServerError(t);
        	oos = new ObjectOutputStream(resp.getOutputStream());
            oos.writeObject(new Response(null, error));
            return;
		} finally {
            // Runs after the catch blocks' returns too, so both streams are closed on every path.
            if (ois != null) {
                ois.close();
            }
            if (oos != null) {
            	oos.close();
            }
        }
	}
	
	@Override
	public void init() throws ServletException {
		super.init();
		requestHandlers = new HashMap<Class<?>, RequestHandler>();
		List<RequestHandler> handlers = new LinkedList<RequestHandler>();
		List<Initializer> initializers = new LinkedList<Initializer>();
		String path = getServletContext().getRealPath("/WEB-INF/lib/");
		File rootDir = new File(path);
		path = rootDir.getAbsolutePath();
		// The root directory is passed both as the place to scan and as the parent path.
		loadInstances(path, path, handlers, initializers);
		for (RequestHandler handler : handlers) {
			List<Class<?>> handledRequests = handler.getHandledRequests();
			// A handler that claims no requests is logged and never registered.
			if (handledRequests == null || handledRequests.isEmpty()) {
				System.err.println("RequestHandler: "
						+ handler.getClass().getCanonicalName()
						+ " returned an empty list of requests that it handles.");
				continue;
			}
			for (Class<?> requestClass : handledRequests) {
				// The first handler found keeps the class. Discovery order follows directory
				// listing and jar entry order, so later claimants are only logged.
				if (!requestHandlers.containsKey(requestClass)) {
					requestHandlers.put(requestClass, handler);
				} else {
					System.err.println("The Request: "
							+ requestClass.getCanonicalName()
							+ " is claimed to be handled by multiple RequestHandler objects.");
				}
			}
		}
		// Initializers run only after every handler has been registered.
		for (Initializer initializer : initializers) {
			initializer.init();
		}
		// A failure to set the look and feel is only logged and does not stop init.
		try {
			UIManager.setLookAndFeel(
			        UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}
	}
	
	private void loadInstances(String path, String parentPath,
			List<RequestHandler> requestHandlers, List<Initializer> initializers) {
		File dir = new File(path);
		path = dir.getAbsolutePath();
		// A path naming a plain file is treated as a one-file listing.
		File[] files = dir.isDirectory() ? dir.listFiles() : new File[] {dir};
		for (File child : files) {
			try {
				if (child.isFile()) {
					// Only a jar named chronicallServer.jar, or a jar whose name contains "ximas",
					// is opened; other files are ignored.
					if (child.getName().equals("chronicallServer.jar")
							|| (child.getName().contains("ximas")
									&& child.getName().endsWith(".jar"))) {
						extractInstancesFromJar(child,
								requestHandlers, initializers);
					}
				} else if (child.isDirectory()) {
					loadInstances(child.getAbsolutePath(), parentPath,
							requestHandlers, initializers);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private Object handleClassFile(String name, String path, Class<?> interfaceClass)
			throws Exception, Error {
		// When path is null, as in the jar scan, no prefix is removed.
		if (path != null && name.startsWith(path)) {
			name = name.substring(path.length() + 1);
		}
		// drop the ".class" suffix and turn the path into a class name
		name = name.substring(0, name.length() - 6);
		name = name.replace('/', '.');
		name = name.replace('\\', '.');
		// Class.forName loads and initializes the class through this servlet's class loader.
		Class<?> testClass = Class.forName(name);
		// Abstract classes pass this test but fail in newInstance, and the caller catches that
		// failure.
		if (!testClass.isInterface() && interfaceClass.isAssignableFrom(testClass)) {
			return testClass.newInstance();
		}
		return null;
	}
	
	private void extractInstancesFromJar(File jar, List<RequestHandler> requestHandlers,
			List<Initializer> initializers) {
		try (JarInputStream jis = new JarInputStream(new FileInputStream(jar))) {
			JarEntry entry = jis.getNextJarEntry();
			while (entry != null) {
				try {
					String name = entry.getName();
					if (name.endsWith(".class")) {
						// A class that is both a RequestHandler and an Initializer is kept only as
						// a handler.
						RequestHandler handler
								= (RequestHandler) handleClassFile(name, null, RequestHandler.class);
						if (handler != null) {
							requestHandlers.add(handler);
						} else {
							Initializer initializer
									= (Initializer) handleClassFile(name, null, Initializer.class);
							if (initializer != null) {
								initializers.add(initializer);
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				entry = jis.getNextJarEntry();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
