/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a city or province that has offline
 * map data; cityType 0 is the overview map, 1 a province (with its cities), 2 a city.
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public long size;
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
