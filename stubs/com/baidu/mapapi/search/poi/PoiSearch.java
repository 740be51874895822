/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. Place search is a service of the
 * maker, so it is not rebuilt: the stand-in looks the keyword up in its own table (core.Places) and, like the SDK,
 * answers later on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (Places place : Places.find(option.keyword)) {
			PoiInfo poi = new PoiInfo();
			poi.location = place.location;
			pois.add(poi);
		}
		if (pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois = pois;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
