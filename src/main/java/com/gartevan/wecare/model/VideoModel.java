package com.gartevan.wecare.model;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * A video the watch recorded, from the "video" table: date is when it was made (ms), localUrl the
 * downloaded file, url the server's address of it; size is the file's size as text.
 */
public class VideoModel {
	public String size;
	private String date;
	private String localUrl;
	private String url;
	private Bitmap bitmap;

	public VideoModel(String date, String localUrl, String url) {
		this.date = date;
		this.localUrl = localUrl;
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getUrl() {
		return url;
	}

	/** The video's thumbnail, made once; null when the file can't be read. */
	public Bitmap getBitmap() {
		if (bitmap == null && localUrl != null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(localUrl, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}
}
