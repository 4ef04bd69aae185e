package com.lanveto.chronicall.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.lanveto.chronicall.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The homepage, the jar relay and the service manager, with the requests Tomcat hands them.
 */
public class WebServletsTest
{
	private static File libJar(String name) throws Exception
	{
		File jar = new File(TestSupport.LIB, name);
		FileUtils.writeStringToFile(jar, "jar of " + name, "UTF-8");
		jar.setLastModified(1700000000000L);
		return jar;
	}

	@Test
	public void homepageListsTheAppletAndClientJars() throws Exception
	{
		libJar("client-specific-3.jar");
		libJar("tailored-report-acme-12.jar");
		libJar("r2xima1.jar");
		libJar("other.jar");
		FakeHttp http = new FakeHttp();

		new XimaHtmlServlet().doGet(http.request(), http.response());

		String page = http.responseBody.toString();
		assertTrue(page.contains("value=\"jar/chronicallApplet.jar;preload;"));
		assertTrue(page.contains(", jar/client-specific-3.jar;preload;65.53.f1.00"));
		assertTrue(page.contains(", jar/tailored-report-acme-12.jar;preload;65.53.f1.00"));
		assertFalse(page.contains("r2xima1.jar"));
		assertFalse(page.contains("other.jar"));
	}

	@Test
	public void relayServesJarsFromTheLibFolder() throws Exception
	{
		File jar = libJar("client-specific-4.jar");
		FakeHttp http = new FakeHttp();
		http.uri = "/jar/client-specific-4.jar";
		new AppletRelay().doGet(http.request(), http.response());
		assertEquals(200, http.status);
		assertArrayEquals(FileUtils.readFileToByteArray(jar), http.responseBody.toByteArray());
		assertEquals(jar.lastModified(), http.responseHeaders.get("Last-Modified"));

		http = new FakeHttp();
		http.uri = "/jar/client-specific-4.jar";
		http.requestHeaders.put("If-Modified-Since", jar.lastModified());
		new AppletRelay().doGet(http.request(), http.response());
		assertEquals(304, http.status);
		assertEquals(0, http.responseBody.size());

		http = new FakeHttp();
		http.uri = "/jar/missing.jar";
		new AppletRelay().doGet(http.request(), http.response());
		assertEquals(404, http.status);
	}

	@Test
	public void serviceManagerRunsTheInitScript() throws Exception
	{
		File initScript = new File("/etc/init.d/chronicall");
		assumeTrue("the init-script stand-in is linked", initScript.exists()
				&& initScript.getCanonicalPath().endsWith("stubs/init.d/chronicall-service"));
		File log = new File(System.getenv("CHRONICALL_INIT_LOG"));
		log.delete();

		FakeHttp http = new FakeHttp();
		http.parameters.put("restart", "01");
		new ServiceManager().doGet(http.request(), http.response());
		assertEquals("true", http.responseBody.toString());
		for(int i = 0; i < 100 && log.length() == 0; i++)
		{
			Thread.sleep(50);
		}
		assertEquals("chronicall restart", new String(Files.readAllBytes(Paths.get(log.getPath()))).trim());

		http = new FakeHttp();
		http.parameters.put("restart", "0");
		new ServiceManager().doGet(http.request(), http.response());
		assertEquals("", http.responseBody.toString());
		assertEquals(1, Files.readAllLines(Paths.get(log.getPath())).size());
	}
}
