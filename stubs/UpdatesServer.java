/*
 * Replacement for the updates server that Constants asks for the newest version (its base
 * address is the system property chronicall.updates.url). It answers
 * files.php?update=true or files.php?setup=true, with or without &include_build=true, with the
 * newest version x.y.z of that kind in the release data it is given: a file of
 * "update x.y.z" and "setup x.y.z" lines. A version whose last number is not 0 is a minor build,
 * counted only when include_build=true is asked. With no such version it answers 404.
 *
 * Run: java stubs/UpdatesServer.java PORT RELEASE_FILE
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdatesServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/files.php", exchange -> {
			String query = "&" + exchange.getRequestURI().getQuery() + "&";
			String kind = query.contains("&update=true&") ? "update" : query.contains("&setup=true&") ? "setup" : null;
			boolean includeBuilds = query.contains("&include_build=true&");
			String newest = null;
			for (String line : Files.readAllLines(Paths.get(args[1])))
			{
				String[] release = line.trim().split("\\s+");
				if (release.length == 2 && release[0].equals(kind) && release[1].matches("\\d+\\.\\d+\\.\\d+")
						&& (includeBuilds || release[1].endsWith(".0"))
						&& (newest == null || compare(release[1], newest) > 0))
				{
					newest = release[1];
				}
			}
			byte[] body = newest == null ? new byte[0] : (newest + "\n").getBytes();
			exchange.sendResponseHeaders(newest == null ? 404 : 200, newest == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Updates server answering from " + args[1] + " on port " + args[0]);
	}

	private static int compare(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < 3; i++)
		{
			int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
			if (c != 0) return c;
		}
		return 0;
	}
}
