/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. Geocoding is a service of the maker,
 * so it is not rebuilt: the address of a point is the name of the nearest city of the stand-in's own table
 * (core.Places) within 50 km, else nothing is found; like the SDK it answers later on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option.location == null) return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		Places city = Places.nearest(option.location, 50000);
		if (city != null) {
			result.address = city.name;
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
