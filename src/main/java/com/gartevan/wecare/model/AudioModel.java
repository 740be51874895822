package com.gartevan.wecare.model;

/**
 * A recording the watch made, from the "audio" table: date is when it was made (ms), url the
 * downloaded file.
 */
public class AudioModel {
	private String date;
	private String url;

	public AudioModel(String date, String url) {
		this.date = date;
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}
}
