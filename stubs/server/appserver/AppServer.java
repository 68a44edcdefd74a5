/*
 * Small working replacement for the app's server, which can't be had here: users, SMS codes and
 * access tickets live in memory. Each request is a form POST; each answer is a JSON object whose
 * "code" is "0" on success or an error code:
 *   1001 number already registered, 1002 wrong or no SMS code, 1003 wrong number or password,
 *   1004 unknown access ticket, 1005 unknown number.
 * The "SMS" is printed and kept, so that a run can read it (lastCode).
 * By hand: java stubs/server/appserver/AppServer.java [port]   (the app's setting server_url names 18360)
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AppServer {
	private static AppServer running;
	private final Map<String, String[]> users = new HashMap<String, String[]>(); // phone -> {userid, digest}
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last SMS code
	private final Map<String, String> tickets = new HashMap<String, String>(); // ticket -> phone
	private final Random random = new Random();
	private HttpServer http;
	private int nextUserId = 10001;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18360;
		start(port);
		System.out.println("server listening on port " + port);
	}

	/** Starts the server on the loopback address, once per process. */
	public static synchronized AppServer start(int port) throws IOException {
		if (running == null) {
			AppServer server = new AppServer();
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.http.createContext("/", server::handle);
			server.http.start();
			running = server;
		}
		return running;
	}

	/** Stops it; the next start begins with no users. */
	public void stop() {
		synchronized (AppServer.class) {
			http.stop(0);
			running = null;
		}
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath().substring(1), form);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String path, Map<String, String> form) {
		String phone = form.get("phone");
		String[] user = phone == null ? null : users.get(phone);
		switch (path) {
		case "user/free":
			return "{\"code\":\"0\",\"free\":" + (user == null) + "}";
		case "captcha/send":
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("SMS to " + phone + " (business type " + form.get("type") + "): " + code);
			return ok("");
		case "user/register":
			if (!codeMatches(phone, form.get("captcha"))) {
				return error("1002");
			}
			if (user != null) {
				return error("1001");
			}
			users.put(phone, new String[] { Integer.toString(nextUserId++), form.get("password") });
			return ok("");
		case "user/login":
			if (user == null || !user[1].equals(form.get("password"))) {
				return error("1003");
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, phone);
			return ok(",\"userid\":\"" + user[0] + "\",\"ticket\":\"" + ticket + "\"");
		case "user/password/change":
			String owner = tickets.get(form.get("ticket"));
			if (owner == null) {
				return error("1004");
			}
			if (!users.get(owner)[1].equals(form.get("old"))) {
				return error("1003");
			}
			users.get(owner)[1] = form.get("password");
			return ok("");
		case "user/password/reset":
			if (!codeMatches(phone, form.get("captcha"))) {
				return error("1002");
			}
			if (user == null) {
				return error("1005");
			}
			user[1] = form.get("password");
			return ok("");
		default:
			return error("404");
		}
	}

	/** A code serves once: a match uses it up. */
	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	private static String ok(String more) {
		return "{\"code\":\"0\"" + more + "}";
	}

	private static String error(String code) {
		return "{\"code\":\"" + code + "\"}";
	}
}
