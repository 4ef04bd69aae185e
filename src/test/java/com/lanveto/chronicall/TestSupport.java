package com.lanveto.chronicall;

import com.lanveto.chronicall.connection.ConnectionManager;
import com.lanveto.chronicall.connection.GenericWrapper;
import com.lanveto.chronicall.connection.ResultSetListener;
import com.lanveto.chronicall.server.HostFactory;
import com.lanveto.chronicall.server.UbuntuHost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * One scratch install root for the whole test run: settings.xml pointing at the test database,
 * the shipped web.xml and an empty WEB-INF/lib, with HostFactory's host a UbuntuHost on that root.
 */
public class TestSupport
{
	public static final File ROOT;
	public static final File WEB_XML;
	public static final File LIB;

	static
	{
		try
		{
			ROOT = Files.createTempDirectory("chronicall-root").toFile();
			LIB = new File(ROOT, "tomcat/webapps/ROOT/WEB-INF/lib");
			LIB.mkdirs();
			WEB_XML = new File(LIB.getParentFile(), "web.xml");
			FileUtils.copyFile(new File("src/main/webapp/WEB-INF/web.xml"), WEB_XML);
			FileUtils.writeStringToFile(new File(ROOT, "settings.xml"), "<settings>\n"
					+ "\t<setting key=\"chronicall.path\" value=\"" + ROOT.getAbsolutePath() + "\"/>\n"
					+ "\t<setting key=\"webserver.port\" value=\"9080\"/>\n"
					+ "\t<setting key=\"database.url\" value=\"jdbc:postgresql://localhost:5432/chronicall?user=chronicall&amp;password=chronicall\"/>\n"
					+ "</settings>\n", "UTF-8");
			HostFactory.host = new UbuntuHost(ROOT.getAbsolutePath());
		}
		catch(Exception e)
		{
			throw new Error(e);
		}
	}

	public static void execute(String sql)
	{
		ConnectionManager.getInstance().execute(sql);
	}

	public static long queryLong(String sql)
	{
		final GenericWrapper<Long> value = new GenericWrapper<Long>();
		ConnectionManager.getInstance().executeQuery(sql, new ResultSetListener()
		{
			@Override
			public void processResultSet(ResultSet rs) throws Exception
			{
				rs.next();
				value.setValue(rs.getLong(1));
			}
		});
		return value.getValue();
	}

	/**
	 * Runs the task and returns what it printed to System.out
	 */
	public static String captureOut(Runnable task)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			task.run();
		}
		finally
		{
			System.setOut(out);
		}
		out.print(captured);
		return captured.toString();
	}

	/**
	 * Writes a jar holding the class files of the given classes
	 */
	public static File jar(File file, Class<?>... classes) throws Exception
	{
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
		for(Class<?> c : classes)
		{
			String name = c.getName().replace('.', '/') + ".class";
			jar.putNextEntry(new JarEntry(name));
			InputStream in = c.getClassLoader().getResourceAsStream(name);
			jar.write(IOUtils.toByteArray(in));
			in.close();
		}
		jar.close();
		return file;
	}

	/**
	 * Starts one of the stand-in servers of stubs/ and waits until it listens
	 */
	public static Process startStandIn(String... args) throws Exception
	{
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = reader.readLine();
		if(line == null || !line.contains("on port"))
		{
			throw new Error("The stand-in did not start: " + line);
		}
		return process;
	}
}
