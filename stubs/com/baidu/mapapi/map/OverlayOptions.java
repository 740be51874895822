/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: what to draw; BaiduMap.addOverlay
 * turns it into an Overlay with the values it holds at that moment.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	int zIndex;

	abstract Overlay create();
}
