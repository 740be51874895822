/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a place search by keyword in a city.
 */
package com.baidu.mapapi.search.poi;

public final class PoiCitySearchOption {
	String keyword;
	String city;

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}
}
