/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a city that has hits for a search
 * made in another city. The stand-in searches all its places at once, so it suggests no city.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {
}
