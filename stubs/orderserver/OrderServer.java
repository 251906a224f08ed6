/*
 * Replacement for the game's order server, which can't be had here: it answers each order with a
 * fresh order id. `java stubs/orderserver/OrderServer.java [port]` serves it on this machine at the
 * manifest's OrderServerURL (port 8765); the tests start it in-process on a free port.
 */
package orderserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class OrderServer {

	/** What an order needs. */
	private static final String[] REQUIRED = { "plugin_id", "user_id", "money" };
	private static final AtomicLong sequence = new AtomicLong();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/order", exchange -> {
			Map<String, String> order = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2) {
					order.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
				}
			}
			String answer = null;
			for (String key : REQUIRED) {
				if (answer == null && !order.containsKey(key)) {
					answer = "{\"status\":\"error\",\"message\":\"missing " + key + "\"}";
				}
			}
			if (answer == null) {
				String orderId = System.currentTimeMillis() + "-" + sequence.incrementAndGet();
				answer = "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + orderId + "\"}}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Order server at http://localhost:" + port + "/order");
	}
}
