/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: an image pinned to a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	List<BitmapDescriptor> icons;
	String title;
	float rotate;
	float anchorX = 0.5f, anchorY = 1.0f;
	boolean visible = true;

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setToTop() {
		if (map != null) {
			map.toTop(this);
		}
	}
}
