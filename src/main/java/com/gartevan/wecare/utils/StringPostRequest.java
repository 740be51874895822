/*
 * Decodes the reply bytes with the charset its headers name and falls back to UTF-8, instead of
 * StringRequest's ISO-8859-1 fallback.
 */
package com.gartevan.wecare.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest whose reply is read as UTF-8 when the server names no charset.
 */
public class StringPostRequest extends StringRequest {

	public StringPostRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// When the named charset is unsupported, the parent's own handling of the reply
			// applies.
			return super.parseNetworkResponse(response);
		}
	}
}
