/* Stand-in for the web servers that the app calls (score updates, news, standings, club logos and
 * the photo archive), which cannot be reached here. It serves, for each request, the file found by
 * the request's path (the query left off) under a folder, and answers 404 where there is none. The
 * app's URLs stay as written: Java's http.proxyHost and http.proxyPort point them at this server.
 *
 * Run: java -cp target/classes web.LocalWebServer FOLDER PORT */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LocalWebServer {

	/** Starts serving root on port (0 takes a free one) of this machine's loopback address. */
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on " + server.getAddress());
	}
}
