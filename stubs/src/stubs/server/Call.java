/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): one
 * request to the stand-in server, its parameters (query and form body) and its answer.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Call {

	/** A request the server cannot answer: HTTP 400 with the message. */
	static class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	final HttpExchange exchange;
	/** Lower case, without port. */
	final String host;
	final String path;
	/** Host and path, e.g. "www.backend.example/iphone/tva.php". */
	final String url;
	final String method;
	private final Map<String, List<String>> params = new HashMap<String, List<String>>();

	Call(HttpExchange exchange) throws IOException, BadRequest {
		this.exchange = exchange;
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		if (hostHeader == null) {
			hostHeader = "localhost";
		}
		int colon = hostHeader.indexOf(':');
		host = (colon >= 0 ? hostHeader.substring(0, colon) : hostHeader).toLowerCase(Locale.ROOT);
		path = exchange.getRequestURI().getPath();
		url = host + path;
		method = exchange.getRequestMethod();
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private void parse(String encoded) throws BadRequest {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		try {
			for (String pair : encoded.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals >= 0 ? pair.substring(0, equals) : pair, "UTF-8");
				String value = equals >= 0 ? URLDecoder.decode(pair.substring(equals + 1), "UTF-8") : "";
				List<String> values = params.get(name);
				if (values == null) {
					values = new ArrayList<String>();
					params.put(name, values);
				}
				values.add(value);
			}
		} catch (IllegalArgumentException | IOException e) {
			throw new BadRequest("Malformed parameters: " + encoded);
		}
	}

	boolean isPost() {
		return method.equals("POST");
	}

	/** The first value of the parameter, or null. */
	String param(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** The value trimmed, or "" when absent. */
	String value(String name) {
		String value = param(name);
		return value == null ? "" : value.trim();
	}

	/** Every value of a repeated parameter, e.g. "BANQUE_ID[]". */
	List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? new ArrayList<String>() : values;
	}

	int intParam(String name, int absent) throws BadRequest {
		String value = param(name);
		if (value == null || value.length() == 0) {
			return absent;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new BadRequest("Not a number: " + name + "=" + value);
		}
	}

	double doubleParam(String name) throws BadRequest {
		String value = param(name);
		try {
			return Double.parseDouble(value.trim());
		} catch (NullPointerException | NumberFormatException e) {
			throw new BadRequest("Not a number: " + name + "=" + value);
		}
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	// Answers

	void send(int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	void send(int status, String type, String body) throws IOException {
		send(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	void text(int status, String body) throws IOException {
		send(status, "text/plain", body);
	}

	void json(int status, Object json) throws IOException {
		send(status, "application/json", json.toString());
	}

	void json(Object json) throws IOException {
		json(200, json);
	}

	void xml(String body) throws IOException {
		send(200, "text/xml", body);
	}

	void html(int status, String body) throws IOException {
		send(status, "text/html", body);
	}

	void html(String body) throws IOException {
		html(200, body);
	}

	void png(byte[] png) throws IOException {
		send(200, "image/png", png);
	}

	void redirect(int status, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		html(status, "<html><body><a href=\"" + StandInServer.escape(location) + "\">"
				+ StandInServer.escape(location) + "</a></body></html>");
	}
}
