/*
 * Stand-in for the licensing server that Security asks (its base address is the system
 * property chronicall.licensing.url). It is not the real server: it answers every request with
 * the plain refusal line REFUSED (HTTP 200), so no serial is registered, valid or licensed and
 * no module is ever installed.
 *
 * Run: java stubs/LicensingServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class LicensingServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println("Refused: " + exchange.getRequestURI());
			byte[] body = "REFUSED\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Licensing stand-in refusing every request on port " + args[0]);
	}
}
