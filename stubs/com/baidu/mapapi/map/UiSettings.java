/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: which gestures the map takes.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
	boolean zoomGestures = true;
	boolean scrollGestures = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}
}
