/* Stand-in for the game studio's newsletter subscription server (www.game-studio.example), which can't be had here.
 * It serves /googleplay/subscribe_email.asp on 127.0.0.1, keeps each package and e-mail sent to it and answers
 * EMAIL_SAVED, or EMAIL_MISSING when no e-mail is given. AuxModule reaches it through the system property subscribe.server. */
package com.gamestudio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionServer {
	/* each subscription kept: the package, then the e-mail */
	public final List<String[]> subscriptions = new CopyOnWriteArrayList<String[]>();
	private final HttpServer server;

	public SubscriptionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/googleplay/subscribe_email.asp", this::subscribe);
		server.start();
	}

	/* the scheme, host and port that subscribe.server takes */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void subscribe(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String email = query.get("email");
		String answer = "EMAIL_MISSING";
		if (email != null && !email.isEmpty()) {
			subscriptions.add(new String[] { query.get("package"), email });
			answer = "EMAIL_SAVED";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
