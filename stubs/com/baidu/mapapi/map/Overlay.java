/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: something drawn on a map; the map
 * keeps it until it is removed or the map is cleared.
 */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.remove(this);
		}
	}
}
