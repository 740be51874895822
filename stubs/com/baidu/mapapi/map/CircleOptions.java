/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: what a circle shows and where.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	private LatLng center;
	private int radius;
	private int fillColor;
	private Stroke stroke;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	@Override
	Overlay create() {
		if (center == null) {
			throw new IllegalArgumentException("a circle needs a centre");
		}
		Circle circle = new Circle();
		circle.center = center;
		circle.radius = radius;
		circle.fillColor = fillColor;
		circle.stroke = stroke;
		return circle;
	}
}
