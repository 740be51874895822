/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a geographic point, latitude first.
 */
package com.baidu.mapapi.model;

import java.io.Serializable;

public final class LatLng implements Serializable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
