// Stand-in for the app's backend (test.service.example/api/ and the image hosts): an in-memory HTTP server on port 80.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves login.json, timeline.json, message.json and store.json under /api/, and the pictures the
 * app asks the image hosts for, from an in-memory state seeded from backend/seed.json. The hosts
 * file stubs/hosts points the app's host names at this server.
 */
public class Backend {
	private static final String SERVER_KEY = "backend.server";
	private static final Pattern THUMB = Pattern.compile("/thumb/(\\d+)x(\\d*)\\.jpg");
	private static final Pattern PREVIEW = Pattern.compile("/Thumbs/WebPreview/(\\d+)/?");
	private static final Pattern CDN_SIZE = Pattern.compile("/([^/]+)_(s|m|l|sq)\\.jpg");
	private static final Pattern PROFILE = Pattern.compile("/account/(.+)_\\d+\\.jpg");

	private static HttpServer server;
	private static volatile State state;

	/**
	 * Starts the server on port 80 of the loopback interface with fresh seed state. Only one
	 * server runs per JVM: a later call, also from a copy of this class in another class loader
	 * (another Robolectric sandbox), takes the running server over and resets its state.
	 */
	public static synchronized void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		reset();
		if (server != null) {
			return;
		}
		server = (HttpServer) System.getProperties().get(SERVER_KEY);
		if (server == null) {
			// Listens where the hosts file (stubs/hosts) points the backend's name: a loopback address.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("test.service.example"), 80), 0);
			server.start();
			System.getProperties().put(SERVER_KEY, server);
		} else {
			server.removeContext("/");
		}
		server.createContext("/", Backend::handle);
	}

	/** Drops every change since the start and reloads the seed. */
	public static void reset() throws IOException {
		state = new State();
	}

	/** The support e-mails received, oldest first: subject, body, fromname, fromemail, login. */
	public static List<Map<String, String>> supportEmails() {
		State s = state;
		synchronized (s) {
			return new ArrayList<>(s.supportEmails);
		}
	}

	/** The file names of the account libraries' entries, seeded and uploaded, oldest first. */
	public static List<String> libraryUploads() {
		State s = state;
		synchronized (s) {
			List<String> names = new ArrayList<>();
			for (State.Entry e : s.library.values()) {
				names.add(e.name);
			}
			return names;
		}
	}

	/** The push token each device sent last, by device. */
	public static Map<String, String> pushTokens() {
		State s = state;
		synchronized (s) {
			return new TreeMap<>(s.pushTokens);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		State s = state;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				Req request = new Req(exchange);
				byte[] json;
				synchronized (s) {
					json = State.JSON.writeValueAsBytes(new Api(s, request).call(path.substring(5)));
				}
				send(exchange, 200, "application/json; charset=utf-8", json);
				return;
			}
			State.Stored file;
			synchronized (s) {
				file = picture(s, path, exchange.getRequestURI().getRawQuery());
			}
			if (file == null) {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, file.type, file.data);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/** The thumb service, the web preview service, the CDN sizes, profiles and stored media. */
	private static State.Stored picture(State s, String path, String query) throws IOException {
		String url = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
		Matcher m = THUMB.matcher(path);
		if (m.matches()) {
			int width = Integer.parseInt(m.group(1));
			int height = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2));
			State.Stored source = url.startsWith(State.CDN)
					? stored(s, "/" + url.substring(State.CDN.length())) : null;
			// A picture on another site can't be fetched: it gets a placeholder of its own colour.
			return source == null ? Images.draw(width, height > 0 ? height : width, url)
					: Images.scale(source, width, height);
		}
		m = PREVIEW.matcher(path);
		if (m.matches()) {
			int size = Integer.parseInt(m.group(1));
			return Images.draw(size, size, url);
		}
		return stored(s, path);
	}

	private static State.Stored stored(State s, String path) {
		State.Stored file = s.files.get(path.substring(1));
		Matcher m = CDN_SIZE.matcher(path);
		if (file == null && m.matches()) {
			file = s.files.get("media/" + m.group(1) + ".jpg");
		}
		m = PROFILE.matcher(path);
		if (file == null && m.matches()) {
			file = s.files.get("account/" + m.group(1) + ".jpg");
		}
		return file;
	}

	static String extension(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
	}

	static String typeOf(String filename) {
		String ext = extension(filename);
		if (ext.matches("mp4|3gp|mov|webm|mkv")) {
			return "video/" + ext;
		}
		return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
	}

	static class Part {
		String name, filename, type;
		byte[] data;
	}

	/** The parameters of a request, from the query, a form or a multipart body; keys in any case. */
	static class Req {
		final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final List<Part> files = new ArrayList<>();

		Req(HttpExchange exchange) throws IOException {
			form(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** The value, or "" when the request does not hold it: the app sends "" for none. */
		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		Part file(String name) {
			for (Part part : files) {
				if (part.name.equals(name)) {
					return part;
				}
			}
			return null;
		}

		private void form(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length + 2;
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					return;
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				Part part = new Part();
				part.name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
				part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				if (headers.contains("filename=\"")) {
					part.filename = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
					part.type = headers.contains("Content-Type: ")
							? headers.replaceAll("(?s).*Content-Type: ([^\r\n]*).*", "$1")
							: "application/octet-stream";
					files.add(part);
				} else {
					params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
				}
				at = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
