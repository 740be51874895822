/*
 * Serializable holder that pairs a Bitmap with an array of image URL strings; it has no logic
 * beyond getters and setters.
 */
package com.gartevan.wecare.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Picture implements Serializable {

	/**
	 * 将图片属性序列化
	 */
	private static final long serialVersionUID = -2869442138791120978L;
	private Bitmap bitmap;
	private String[] http_urls;	//话题图片地址

	public String[] getHttp_urls() {
		return http_urls;
	}

	public void setHttp_urls(String[] http_urls) {
		this.http_urls = http_urls;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
