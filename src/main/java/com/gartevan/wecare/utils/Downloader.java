/*
 * Streams a URL's body into a file in 8 KB chunks, creating missing parent folders, and reports
 * progress to the listener on the calling thread. download() blocks and throws on a non-200 reply
 * or an I/O error; the connection is disconnected in every case.
 */
package com.gartevan.wecare.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to a given place and reports the progress in percent; 100 means the file is complete.
 */
public class Downloader {
	private final String url;
	private final File dest;
	private final ProgressListener listener;

	public interface ProgressListener {
		void onProgressChanged(int percentage);
	}

	public Downloader(String url, File dest, ProgressListener listener) {
		this.url = url;
		this.dest = dest;
		this.listener = listener;
	}

	public void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// -1 when the server sends no length; every chunk then reports 0 until the final 100.
			long total = conn.getContentLength();
			File dir = dest.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					done += n;
					// Scaled to 99 so that 100 is reported only after the streams are closed; e.g.
					// 512 of 1024 bytes gives 49. The check below sends one call per new percent
					// value.
					int percentage = total > 0 ? (int) (done * 99 / total) : 0;
					if (percentage != last) {
						last = percentage;
						listener.onProgressChanged(percentage);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Reached only when copying finished without an exception.
			listener.onProgressChanged(100);
		} finally {
			conn.disconnect();
		}
	}
}
