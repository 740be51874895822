/*
 * Stand-in for the map maker's web service that MessageService asks to turn a watch's GPS fix into the map's
 * coordinates (restapi.amap.com, which needs a key and cannot be had here): a plain HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port and started in-process by the start and by the tests.
 * It answers v3/assistant/coordinate/convert as the service does: the "locations" ("lng,lat", several split by "|")
 * given in GPS coordinates (coordsys=gps) are turned into the map's (GCJ-02) with the published formulas and
 * answered as {"status":"1","info":"ok","locations":"lng,lat;..."}; another coordsys answers status "0".
 */
package amapserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AmapServer {
	private static HttpServer server;

	/** Starts the stand-in once and points the app's UrlInterface.amapDomain (a system property) at it. */
	public static synchronized void start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("the coordinate service stand-in did not start", e);
			}
			server.createContext("/v3/assistant/coordinate/convert", AmapServer::convert);
			server.start();
		}
		System.setProperty("wecare.amapDomain", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void convert(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String reply;
		try {
			if (!"gps".equals(query.get("coordsys"))) throw new IllegalArgumentException("coordsys");
			StringBuilder out = new StringBuilder();
			for (String location : query.get("locations").split("\\|")) {
				String[] lngLat = location.split(",");
				LatLng gcj = CoordinateConverter.wgsToGcj(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
				out.append(out.length() > 0 ? ";" : "").append(String.format(Locale.ROOT, "%.6f,%.6f", gcj.longitude, gcj.latitude));
			}
			reply = "{\"status\":\"1\",\"info\":\"ok\",\"locations\":\"" + out + "\"}";
		} catch (RuntimeException e) {
			reply = "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
