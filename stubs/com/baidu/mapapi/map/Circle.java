/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a circle of a radius in metres.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	LatLng center;
	int radius;
	int fillColor;
	Stroke stroke;
}
