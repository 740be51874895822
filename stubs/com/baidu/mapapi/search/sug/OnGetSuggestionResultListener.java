/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: gets the suggestions for a keyword.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
