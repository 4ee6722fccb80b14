/*
 * Stand-in for the stats server stats.example, which can't be had here: a small HTTP server on
 * 127.0.0.1 that records the registrations, reports and favorites StatsCollector sends
 * (register.php, report.php, favorites.php) and answers report.php with a text made from that
 * report. StatsCollector's URLs stay; point the JVM at it with http.proxyHost=127.0.0.1 and
 * http.proxyPort=its port. Run alone: java -cp target/classes example.stats.StatsServer [port]
 */
package example.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private final Map<String, Integer> reportsPerJoke = new HashMap<String, Integer>();

	public StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The query strings received on a path such as "/register.php", oldest first. */
	public synchronized List<String> received(String path) {
		List<String> list = received.get(path);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String answer = "";
		synchronized (this) {
			if (!received.containsKey(path)) received.put(path, new ArrayList<String>());
			received.get(path).add(query == null ? "" : query);
			if (path.equals("/report.php")) {
				String jokeId = param(query, "jokeId");
				Integer count = reportsPerJoke.get(jokeId);
				count = count == null ? 1 : count + 1;
				reportsPerJoke.put(jokeId, count);
				answer = "Joke " + jokeId + " reported. Reports for it: " + count;
			}
		}
		int status = path.matches("/(register|report|favorites)\\.php") ? 200 : 404;
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	public static void main(String[] args) throws IOException {
		StatsServer s = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stats stand-in on 127.0.0.1:" + s.getPort());
	}
}
