/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the download state of a city's
 * offline map; ratio is the percentage downloaded, update tells that newer data is available.
 */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public int ratio;
	public boolean update;
}
