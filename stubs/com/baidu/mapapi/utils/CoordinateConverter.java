/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: turns GPS coordinates (WGS-84) or
 * the common Chinese map coordinates (GCJ-02) into Baidu's (BD-09), with the published conversion formulas.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private CoordType from = CoordType.GPS;
	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		if (coord == null) return null;
		LatLng gcj = from == CoordType.GPS ? wgsToGcj(coord) : coord;
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = gcj.longitude, y = gcj.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/** GPS to GCJ-02; also the conversion of the coordinate service's stand-in (appserver.CoordinateApi). */
	public static LatLng wgsToGcj(LatLng p) {
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = p.longitude - 105.0, y = p.latitude - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(p.latitude);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(p.latitude + dLat, p.longitude + dLng);
	}
}
