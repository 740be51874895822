/*
 * Stand-in for the app's server (which also commands the child's watch, so it is not rebuilt): a plain HTTP server
 * on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port and started in-process by the start and by
 * the tests. It keeps in memory what the app sends (Store) and answers from it; the modules (AccountApi, DeviceApi,
 * ...) register the paths of their area. Unknown paths answer 404. Files the app uploads, or that whoever plays the
 * watch posts, are served back at their path.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AppServer {

	/** Answers one request: a JSONObject, JSONArray, String or byte[] body, or null for 404. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	private static AppServer instance;

	/** Starts the stand-in once and points the app's UrlInterface domains (system properties) at it. */
	public static synchronized AppServer start() {
		if (instance == null) {
			try {
				instance = new AppServer();
			} catch (IOException e) {
				throw new IllegalStateException("the server stand-in did not start", e);
			}
		}
		System.setProperty("wecare.serverDomain", instance.url());
		System.setProperty("wecare.localDomain", instance.url());
		System.setProperty("wecare.amapDomain", instance.url());
		return instance;
	}

	public final Store store = new Store();
	private final HttpServer server;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new ConcurrentHashMap<String, Handler>();

	private AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		}));
		AccountApi.register(this);
		DeviceApi.register(this);
		AboutApi.register(this);
		LocationApi.register(this);
		AlarmApi.register(this);
		AppsApi.register(this);
		RemoteApi.register(this);
		CareApi.register(this);
		HealthApi.register(this);
		DataApi.register(this);
		CoordinateApi.register(this);
		server.start();
	}

	/** The base URL, e.g. http://127.0.0.1:41234/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Registers a path without the leading slash, e.g. "childphone/ifc/adultLogin.html". */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Registers every path that starts with the given prefix (without the leading slash). */
	public void routePrefix(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object reply = null;
		int status = 200;
		try {
			Request request = new Request(exchange);
			store.requests.add(request);
			Handler handler = routes.get(request.path);
			if (handler == null) {
				for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
					if (request.path.startsWith(e.getKey())) {
						handler = e.getValue();
						break;
					}
				}
			}
			if (handler != null) {
				reply = handler.handle(request);
				status = request.status;
				for (Map.Entry<String, String> h : request.replyHeaders.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			} else {
				reply = store.files.get(request.path);
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (reply == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		} else if (reply instanceof byte[]) {
			body = (byte[]) reply;
			type = "application/octet-stream";
		} else if (reply instanceof JSONObject || reply instanceof JSONArray) {
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		}
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** {"state":0} plus the given key/value pairs. */
	public static JSONObject ok(Object... keysAndValues) {
		return reply(0, keysAndValues);
	}

	/** {"state":state, "msg":msg}. */
	public static JSONObject fail(int state, String msg) {
		return reply(state, "msg", msg);
	}

	public static JSONObject reply(int state, Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
