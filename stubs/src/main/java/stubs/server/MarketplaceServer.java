/*
 * Stand-in for the marketplace and licence server (not to be had here): a small HTTP server on
 * this machine's loopback address. Accounts are an in-memory table (added with --account
 * email:password or by the testbuilder/ymp request), tokens and session cookies are issued by the
 * server itself, and every answer is computed from the request. The licence paths always refuse.
 *
 * Pages: <base>signin (sign-in form; on success it redirects to <page>/complete?token=..., which
 * the plug-in's browser handler takes over), sandbox/signin, sandbox/info, product/<id>/<env>,
 * account, and the avatar pictures avatars/<uuid>/<small|large>.png.
 * Run: java -jar marketplace-client-stubs.jar [port] [--account email:password]...
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MarketplaceServer {

	private static final String SESSION_COOKIE = "SESSION";
	private static final String TEST_ACCOUNT = "test@example.com";
	private static final Pattern JSON_TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	private static final class Account {
		final String email;
		final String password;
		final String uuid = UUID.randomUUID().toString();

		Account(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}

	private static final class Answer {
		final int status;
		final String contentType;
		final String body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Answer(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		Answer header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	public MarketplaceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = 0;
		Map<String, String> accounts = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			if ("--account".equals(args[i]) && i + 1 < args.length) {
				String[] account = args[++i].split(":", 2);
				accounts.put(account[0], account.length > 1 ? account[1] : "");
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		MarketplaceServer marketplace = new MarketplaceServer(port);
		accounts.forEach(marketplace::addAccount);
		marketplace.start();
		System.out.println(marketplace.getBaseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void addAccount(String email, String password) {
		accounts.put(email, new Account(email, password));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), body);
		} catch (RuntimeException e) {
			answer = json(500, "{\"type\":\"SERVER_ERROR\",\"message\":" + quote(String.valueOf(e)) + "}");
		}
		boolean image = "image/png".equals(answer.contentType);
		byte[] bytes = answer.body == null ? new byte[0]
				: answer.body.getBytes(image ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		answer.headers.forEach(exchange.getResponseHeaders()::add);
		if (answer.contentType != null) {
			exchange.getResponseHeaders().add("Content-Type", answer.contentType + (image ? "" : "; charset=UTF-8"));
		}
		exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Answer answer(HttpExchange exchange, String method, String path, String body) {
		Map<String, String> form = form(body);
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String[] segments = path.substring(1).split("/");
		if (path.startsWith("/secure/feature/") && path.matches("/secure/feature/[^/]+/version/[^/]+/licenses/\\w+")) {
			return json(403, "{\"type\":\"LICENSE_REFUSED\",\"message\":\"No licence for feature "
					+ segments[2] + " version " + segments[4] + "\"}");
		}
		if (path.endsWith("/signin") || path.endsWith("/signin/")) {
			return signIn(method, path.replaceAll("/$", ""), form);
		}
		if (path.endsWith("/signin/complete")) {
			return html("Signed in", "<p>Signed in. This window closes.</p>");
		}
		if (path.endsWith("/chckout/account/verify")) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String email = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
			if (email == null) {
				return json(401, "{\"type\":\"INVALID_TOKEN\",\"message\":\"Unknown token\"}");
			}
			return json(200, "{\"email\":" + quote(email) + ",\"token\":"
					+ quote(authorization.substring("Bearer ".length())) + ",\"disabled\":false}");
		}
		switch (method + " " + path) {
			case "POST /auth/login":
				Account account = accounts.get(String.valueOf(form.get("email")));
				if (account == null || !account.password.equals(form.get("password"))) {
					return formAnswer(401, "error=Wrong+email+or+password");
				}
				return formAnswer(200, "result=ok").header("Set-Cookie", newSession(account.email));
			case "POST /auth/token":
				String email = tokens.get(String.valueOf(form.get("token")));
				if (email == null) {
					return formAnswer(401, "error=Unknown+token");
				}
				return formAnswer(200, "token=" + issueToken(email)).header("Set-Cookie", newSession(email));
			case "POST /auth/signout":
				Matcher token = JSON_TOKEN.matcher(body);
				String signedOut = token.find() ? tokens.remove(token.group(1)) : null;
				return json(signedOut == null ? 404 : 200, "{\"signedOut\":" + (signedOut != null) + ",\"email\":"
						+ quote(signedOut) + "}");
			case "POST /testbuilder/ymp":
				addAccount(TEST_ACCOUNT, form.getOrDefault("pwd", ""));
				return formAnswer(200, "email=" + encode(TEST_ACCOUNT));
			case "GET /discovery/eclipseids/":
				return json(200, "[\"de.yatta.umllab\"]");
			case "GET /sandbox/info":
				return html("Sandbox", "<p>The sandbox is a test environment of the marketplace.</p>");
			case "GET /account":
				return html("Account", "<p>Manage your marketplace account.</p>");
			default:
				break;
		}
		if ("GET".equals(method) && segments.length == 3 && "product".equals(segments[0])) {
			return html("Product " + segments[1], "<h1>" + escape(decode(segments[1])) + "</h1><p>Environment: "
					+ escape(decode(segments[2])) + "</p>");
		}
		if ("GET".equals(method) && segments.length == 4 && "discovery".equals(segments[0]) && "item".equals(segments[2])) {
			return json(200, "{\"solution\":" + Math.abs((segments[1] + "/" + segments[3]).hashCode()) + ",\"nodeId\":"
					+ quote(segments[3]) + ",\"owned\":false,\"subscription\":false}");
		}
		if ("GET".equals(method) && segments.length == 3 && "avatars".equals(segments[0])) {
			return avatar("small.png".equals(segments[2]) ? 16 : 64);
		}
		if (path.startsWith("/secure/")) {
			return secure(exchange, method, segments, form);
		}
		return html(404, "Not found", "<p>" + escape(path) + " is not here.</p>");
	}

	private Answer secure(HttpExchange exchange, String method, String[] segments, Map<String, String> form) {
		if ("user".equals(segments[1]) && "bymail".equals(segments[2]) && segments.length == 5) {
			return formAnswer(200, "hasUserAcceptetRecentYattaTerms=" + accounts.containsKey(decode(segments[3])));
		}
		if ("account".equals(segments[1]) && "bymail".equals(segments[2]) && segments.length == 6) {
			Account account = accounts.get(decode(segments[3]));
			if (account == null) {
				return formAnswer(404, "error=Unknown+account");
			}
			return formAnswer(200, "url=" + encode(getBaseUrl() + "avatars/" + account.uuid + "/" + segments[5] + ".png"));
		}
		Account account = accounts.get(String.valueOf(sessions.get(String.valueOf(sessionId(exchange)))));
		if (account == null) {
			return formAnswer(401, "error=Not+signed+in");
		}
		String route = method + " " + String.join("/", segments);
		switch (route) {
			case "GET secure/user/authenticated/form":
				return formAnswer(200, "uuid=" + account.uuid + "&email=" + encode(account.email) + "&username="
						+ encode(account.email.replaceFirst("@.*", "")) + "&name=" + encode(account.email) + "&verified=true");
			case "GET secure/user/authenticated/hasCredentials":
				return formAnswer(200, "hasCredentials=" + !account.password.isEmpty());
			case "POST secure/user/authenticated/verificationLink":
				return formAnswer(200, "verificationLink=" + encode(getBaseUrl() + "verify/" + account.uuid));
			case "POST secure/user/authenticated/resetPassword":
				return formAnswer(200, "newPasswordLink=" + encode(getBaseUrl() + "password/" + account.uuid));
			case "POST secure/session/checkout":
				return xml("<checkout><solution>" + escape(form.get("solution")) + "</solution><email>"
						+ escape(account.email) + "</email></checkout>");
			case "POST secure/session/sessionId":
				return xml("<session><email>" + escape(form.get("email")) + "</email><id>" + sessionId(exchange)
						+ "</id></session>");
			default:
				return html(404, "Not found", "<p>" + escape(route) + " is not here.</p>");
		}
	}

	private Answer signIn(String method, String page, Map<String, String> form) {
		String message = "";
		if ("POST".equals(method)) {
			Account account = accounts.get(String.valueOf(form.get("email")));
			if (account != null && account.password.equals(form.get("password"))) {
				return new Answer(302, null, null).header("Location", page + "/complete?token=" + issueToken(account.email));
			}
			message = "<p id=\"message\">Wrong email or password.</p>";
		}
		return html("Sign in", message + "<form method=\"post\" action=\"" + page + "\">"
				+ "<label for=\"email\">Email</label> <input id=\"email\" name=\"email\" type=\"email\"><br>"
				+ "<label for=\"password\">Password</label> <input id=\"password\" name=\"password\" type=\"password\"><br>"
				+ "<input id=\"signin\" type=\"submit\" value=\"Sign in\"></form>");
	}

	private String issueToken(String email) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, email);
		return token;
	}

	private String newSession(String email) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, email);
		return SESSION_COOKIE + "=" + id + "; Path=/";
	}

	private static String sessionId(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith(SESSION_COOKIE + "=")) {
					return cookie.substring(SESSION_COOKIE.length() + 1);
				}
			}
		}
		return null;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new LinkedHashMap<>();
		if (text != null && !text.startsWith("{")) {
			for (String pair : text.split("&")) {
				int separator = pair.indexOf('=');
				if (separator > 0) {
					values.put(decode(pair.substring(0, separator)), decode(pair.substring(separator + 1)));
				}
			}
		}
		return values;
	}

	private static Answer formAnswer(int status, String body) {
		return new Answer(status, "application/x-www-form-urlencoded", body);
	}

	/** A plain black square picture of this size, its bytes kept one per character. */
	private static Answer avatar(int size) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Answer(200, "image/png", new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
	}

	private static Answer json(int status, String body) {
		return new Answer(status, "application/json", body);
	}

	private static Answer xml(String body) {
		return new Answer(200, "application/xml", body);
	}

	private static Answer html(String title, String content) {
		return html(200, title, content);
	}

	private static Answer html(int status, String title, String content) {
		return new Answer(status, "text/html", "<!DOCTYPE html><html><head><title>" + escape(title)
				+ "</title></head><body>" + content + "</body></html>");
	}

	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
