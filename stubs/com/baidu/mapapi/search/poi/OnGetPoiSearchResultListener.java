/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: gets the results of a place search.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
