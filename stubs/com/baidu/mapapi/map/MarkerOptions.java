/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: what a marker shows and where.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private List<BitmapDescriptor> icons;
	private String title;
	private boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		this.icons = null;
		return this;
	}

	/** Icons shown in turn (an animation); the first one is the marker's icon. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = new ArrayList<BitmapDescriptor>(icons);
		this.icon = icons.isEmpty() ? null : icons.get(0);
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * The period is ignored in this stub, unlike the Baidu SDK, which keeps it for the icon
	 * animation.
	 */
	public MarkerOptions period(int period) {
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Flat, perspective and draggable are ignored in this stub, unlike the Baidu SDK, which keeps
	 * them for the marker.
	 */
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	@Override
	Overlay create() {
		if (position == null || icon == null) {
			throw new IllegalArgumentException("a marker needs a position and an icon");
		}
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.icons = icons;
		marker.title = title;
		marker.visible = visible;
		return marker;
	}
}
