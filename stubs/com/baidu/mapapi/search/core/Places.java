/*
 * Part of the stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the small table of places
 * the stand-in map service knows (the overview map, the municipalities and one province with its cities, in Baidu
 * coordinates, with the size of their offline map data). The offline map lists it; the searches and the geocoder
 * look places up in it, and also take a keyword of the form "latitude,longitude" as a place of its own.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Places {
	/** cityType as the offline map gives it: 0 the overview, 1 a province, 2 a city. */
	public final int id, type, parent;
	public final String name;
	public final LatLng location;
	public final long size;

	private Places(int id, String name, int type, int parent, double latitude, double longitude, long size) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.parent = parent;
		this.location = Double.isNaN(latitude) ? null : new LatLng(latitude, longitude);
		this.size = size;
	}

	public static final List<Places> ALL = Arrays.asList(
			new Places(1, "全国概略图", 0, 0, Double.NaN, Double.NaN, 3774873L),
			new Places(131, "北京市", 2, 0, 39.915119, 116.403963, 52428800L),
			new Places(289, "上海市", 2, 0, 31.236305, 121.480237, 41943040L),
			new Places(2912, "香港特别行政区", 2, 0, 22.293586, 114.186124, 9437184L),
			new Places(2911, "澳门特别行政区", 2, 0, 22.204118, 113.549134, 1572864L),
			new Places(7, "广东省", 1, 0, 23.138202, 113.272225, 65011712L),
			new Places(257, "广州市", 2, 7, 23.135336, 113.270792, 36700160L),
			new Places(340, "深圳市", 2, 7, 22.548515, 114.066112, 28311552L));

	public static Places byId(int id) {
		for (Places p : ALL) {
			if (p.id == id) return p;
		}
		return null;
	}

	/** The places whose name holds the keyword or is held by it; a "latitude,longitude" keyword is a place itself. */
	public static List<Places> find(String keyword) {
		List<Places> found = new ArrayList<Places>();
		if (keyword == null || keyword.trim().isEmpty()) return found;
		keyword = keyword.trim();
		String[] parts = keyword.split(",");
		if (parts.length == 2) {
			try {
				double latitude = Double.parseDouble(parts[0].trim()), longitude = Double.parseDouble(parts[1].trim());
				if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
					found.add(new Places(0, keyword, 2, 0, latitude, longitude, 0));
					return found;
				}
			} catch (NumberFormatException e) {
				// not coordinates: a name
			}
		}
		for (Places p : ALL) {
			if (p.location != null && (p.name.contains(keyword) || keyword.contains(p.name))) found.add(p);
		}
		return found;
	}

	/** The known city nearest to a point, if it lies within the given distance in metres. */
	public static Places nearest(LatLng point, double maxMetres) {
		Places best = null;
		double bestDistance = maxMetres;
		for (Places p : ALL) {
			if (p.location == null || p.type != 2) continue;
			double d = DistanceUtil.getDistance(point, p.location);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}
}
