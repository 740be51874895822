package com.gartevan.wecare.utils;

import android.widget.AutoCompleteTextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Small helpers for the map screens.
 */
public class AMapUtil {

	/**
	 * Direction from one point to the next, in degrees counter-clockwise from east, as a marker that points east is
	 * rotated to point along the way.
	 */
	public static double getAngle(LatLng from, LatLng to) {
		return Math.toDegrees(Math.atan2(to.latitude - from.latitude, to.longitude - from.longitude));
	}

	/**
	 * The trimmed text of a search box, "" when it is empty.
	 */
	public static String checkEditText(AutoCompleteTextView editText) {
		if (editText != null && editText.getText() != null) {
			return editText.getText().toString().trim();
		}
		return "";
	}
}
