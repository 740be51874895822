/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the point of an address; the
 * stand-in is never asked for one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
