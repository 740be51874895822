/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: one place found by a search.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public LatLng location;
}
