// Stand-in for the app's backend server (the real one can't be reached here): an in-process HTTP
// server on 127.0.0.1 answering /api/{Type}/{method} from in-memory data seeded from /seed.json.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Core of the stand-in: start/stop, routing, parameters, the JSON store and small helpers that the
 * handler classes (AccountApi, TaskApi, WorkApi) use. Every start() begins again from the seed.
 */
public class BackendServer {

	interface Route {
		Object handle(Req q) throws Exception;
	}

	/** A refusal: answered as {"success":false,"message":…}. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	static final Map<String, Route> ROUTES = new HashMap<>();
	static final Map<String, String> CODES = new HashMap<>();
	static final Map<String, byte[]> FILES = new HashMap<>();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static JSONObject db;
	static String host;
	private static HttpServer server;
	private static ExecutorService pool;
	private static long nextId;

	static {
		AccountApi.register();
		TaskApi.register();
		WorkApi.register();
	}

	/** Starts on a free port of 127.0.0.1 with fresh seed data; returns "http://127.0.0.1:PORT/api/". */
	public static synchronized String start() {
		stop();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			load();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/api/", BackendServer::serve);
		server.createContext("/files/", BackendServer::serveFile);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		System.out.println("backend: " + host + "api/");
		return host + "api/";
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** The last verification code "sent" to this phone, or null. */
	public static synchronized String lastCode(String phone) {
		return CODES.get(phone);
	}

	private static void load() throws IOException, JSONException {
		InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
		db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		// Seed dates are written around db.anchor; they move with the calendar so that "today" stays inside them.
		long shift = ChronoUnit.DAYS.between(LocalDate.parse(db.getString("anchor")), LocalDate.now());
		db = (JSONObject) prepare(db, shift);
		CODES.clear();
		FILES.clear();
		nextId = 20000;
		JSONObject images = db.getJSONObject("images");
		for (Iterator<String> it = images.keys(); it.hasNext();) {
			String name = it.next();
			FILES.put(name, png(Integer.parseInt(images.getString(name).substring(1), 16)));
		}
	}

	/** Copies seed values, turning "@/x" into this server's URL of x and moving dates by shift days. */
	private static Object prepare(Object v, long shift) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, r = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				r.put(k, prepare(o.get(k), shift));
			}
			return r;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, r = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				r.put(prepare(a.get(i), shift));
			}
			return r;
		}
		if (v instanceof String) {
			String s = (String) v;
			if (s.startsWith("@/")) {
				return host + s.substring(2);
			}
			if (s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}")) {
				return fmt(LocalDateTime.parse(s).plusDays(shift));
			}
		}
		return v;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
		String key = path.length >= 2 ? path[0] + "/" + path[1] : "";
		Object reply;
		int status = 200;
		try {
			Route route = ROUTES.get(key);
			if (key.equals("Upload/upload")) {
				reply = upload(ex);
			} else if (route == null) {
				status = 404;
				reply = fail("没有这个接口：" + key);
			} else {
				Req q = new Req(params(ex));
				synchronized (BackendServer.class) {
					reply = route.handle(q);
				}
			}
		} catch (Refusal e) {
			reply = fail(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = fail("服务器出错：" + e);
		}
		send(ex, status, String.valueOf(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** Multipart upload: keeps the bytes of form field "file" and answers its URL. */
	private static Object upload(HttpExchange ex) throws IOException, JSONException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int field = text.indexOf("name=\"file\"");
		if (!type.contains("boundary=") || field < 0) {
			throw new Refusal("没有收到文件");
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		int start = text.indexOf("\r\n\r\n", field) + 4, end = text.indexOf(boundary, start);
		String header = text.substring(field, start);
		int dot = header.indexOf("filename=\"") < 0 ? -1 : header.lastIndexOf('.');
		String ext = dot < 0 ? ".jpg" : header.substring(dot, header.indexOf('"', dot));
		String name = "up" + nextId() + ext;
		synchronized (BackendServer.class) {
			FILES.put(name, Arrays.copyOfRange(body, start, end < 0 ? body.length : end));
		}
		return new JSONObject().put("success", true).put("url", host + "files/" + name);
	}

	private static void serveFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data;
		synchronized (BackendServer.class) {
			data = FILES.get(name);
		}
		if (data == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, data, name.endsWith(".png") ? "image/png" : "image/jpeg");
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** An 8x8 PNG of one colour, for the pictures the seed names. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The parameters of one request; a missing one reads as "". */
	static class Req {
		final Map<String, String> p;

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The member named by "uid"; refused when there is none. */
		JSONObject user() {
			JSONObject m = byId("members", s("uid"));
			if (m == null) {
				throw new Refusal("请先登录");
			}
			return m;
		}
	}

	// ---- store ----

	static void route(String key, Route r) {
		ROUTES.put(key, r);
	}

	static long nextId() {
		synchronized (BackendServer.class) {
			return ++nextId;
		}
	}

	static List<JSONObject> list(String coll) throws JSONException {
		JSONArray a = db.getJSONArray(coll);
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			r.add(a.getJSONObject(i));
		}
		return r;
	}

	static List<JSONObject> where(String coll, Predicate<JSONObject> p) throws JSONException {
		List<JSONObject> r = list(coll);
		r.removeIf(p.negate());
		return r;
	}

	static JSONObject first(String coll, Predicate<JSONObject> p) throws JSONException {
		List<JSONObject> r = where(coll, p);
		return r.isEmpty() ? null : r.get(0);
	}

	static JSONObject byId(String coll, Object id) {
		try {
			return first(coll, o -> o.optString("id").equals(String.valueOf(id)));
		} catch (JSONException e) {
			return null;
		}
	}

	static JSONObject add(String coll, JSONObject o) throws JSONException {
		o.put("id", nextId());
		db.getJSONArray(coll).put(o);
		return o;
	}

	static void remove(String coll, JSONObject o) throws JSONException {
		JSONArray a = db.getJSONArray(coll);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.get(i) == o) {
				a.remove(i);
			}
		}
	}

	static boolean same(JSONObject o, String key, Object value) {
		return o.optString(key).equals(String.valueOf(value));
	}

	// ---- replies and values ----

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("success", true).put("message", message);
	}

	static JSONObject fail(String message) {
		try {
			return new JSONObject().put("success", false).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONArray arr(List<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}

	static String fmt(LocalDateTime t) {
		return t.truncatedTo(ChronoUnit.SECONDS).format(TIME);
	}

	static String now() {
		return fmt(LocalDateTime.now());
	}

	static LocalDateTime time(String s) {
		return LocalDateTime.parse(s);
	}

	/** True when the stored time s falls on today's date. */
	static boolean isToday(String s) {
		return s.startsWith(LocalDate.now().toString());
	}

	/** "北京市" and "北京" name the same city. */
	static String city(String s) {
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	/** Money as a number without needless decimals. */
	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
