/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: hears about offline map downloads
 * (type 0: the download of the city whose id is the state made progress).
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
