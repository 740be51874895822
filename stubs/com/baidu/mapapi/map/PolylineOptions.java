/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: what a line shows and where.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int color = 0xff000000;
	private int width = 5;
	private boolean dotted;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions dottedLine(boolean dotted) {
		this.dotted = dotted;
		return this;
	}

	@Override
	Overlay create() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a line needs at least two points");
		}
		Polyline line = new Polyline();
		line.points = new ArrayList<LatLng>(points);
		line.color = color;
		line.width = width;
		line.dotted = dotted;
		return line;
	}
}
