/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. Suggestions are a service of the
 * maker, so they are not rebuilt: the stand-in suggests the places of its own table (core.Places) that match the
 * keyword and, like the SDK, answers later on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places place : Places.find(option.keyword)) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = place.name;
			result.suggestions.add(info);
		}
		if (result.suggestions.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
