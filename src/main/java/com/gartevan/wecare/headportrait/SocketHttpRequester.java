/*
 * Builds a multipart/form-data POST by hand. Each entry of params becomes one part, the file is
 * streamed in as the last part, and a closing boundary ends the body. The call reports success
 * only on HTTP 200 with a JSON reply whose "state" is 0 or absent. Timeouts are 10 s to connect
 * and 20 s to read.
 */
package com.gartevan.wecare.headportrait;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Posts form fields and one file as multipart/form-data.
 */
public class SocketHttpRequester {
	/**
	 * Every part starts with "--" plus this boundary, and the body ends with "--" plus it plus
	 * "--", so the boundary must not occur inside any field or in the file's bytes.
	 */
	private static final String BOUNDARY = "---------7d4a6d158c9";

	/** True when the server answered 200 with a state of 0 (or none). */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.paramName + "\"; filename=\""
				+ file.fileName + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.file);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			conn.disconnect();
			throw e;
		} finally {
			in.close();
		}
		// The leading CRLF ends the file's bytes. Without this closing boundary the server cannot
		// tell where the file ends.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// On any code other than 200 the body is not read and the call returns false.
		if (conn.getResponseCode() != 200) {
			conn.disconnect();
			return false;
		}
		Scanner reply = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		// An empty reply is read as "{}", so optInt gives 0 and the upload counts as a success.
		String body = reply.hasNext() ? reply.next() : "{}";
		reply.close();
		conn.disconnect();
		return new JSONObject(body).optInt("state") == 0;
	}
}
