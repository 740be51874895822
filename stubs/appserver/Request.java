/*
 * One request to the server stand-in (see AppServer): path without the leading slash, query, form fields
 * (url-encoded or multipart), uploaded files, and the JSON object that the app posts in the form field "content".
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	/** Uploaded files by form field name, and their file names. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new HashMap<String, String>();
	public final byte[] body;
	private final Map<String, String> headers = new HashMap<String, String>();
	/** What the handler may set for the reply. */
	public int status = 200;
	public final Map<String, String> replyHeaders = new HashMap<String, String>();

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		String p = exchange.getRequestURI().getRawPath();
		path = decode(p.startsWith("/") ? p.substring(1) : p);
		parse(exchange.getRequestURI().getRawQuery(), query);
		for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
			if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
		}
		body = readAll(exchange.getRequestBody());
		String type = header("content-type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
			parse(new String(body, StandardCharsets.UTF_8), form);
		}
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** A form field, else a query parameter. */
	public String param(String name) {
		String v = form.get(name);
		return v != null ? v : query.get(name);
	}

	/** The JSON object posted in the field "content" (or as a JSON body); empty when there is none. */
	public JSONObject content() {
		try {
			String c = param("content");
			if (c == null && body.length > 0 && String.valueOf(header("content-type")).contains("json")) {
				c = new String(body, StandardCharsets.UTF_8);
			}
			return c == null || c.trim().isEmpty() ? new JSONObject() : new JSONObject(c);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** A value from content(), else from the form fields, else "". */
	public String get(String name) {
		String v = content().optString(name, null);
		if (v == null) v = param(name);
		return v == null ? "" : v;
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) into.put(decode(pair), "");
			else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private void multipart(String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) break;
			String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, sep, headerEnd + 4);
			if (next < 0) break;
			int end = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, end - headerEnd - 4)];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			String name = attribute(partHeaders, "name");
			String fileName = attribute(partHeaders, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					fileNames.put(name, fileName);
				} else {
					form.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 2;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
