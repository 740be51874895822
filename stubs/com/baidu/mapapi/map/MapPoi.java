/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a point of interest tapped on the map.
 * The stand-in draws no points of interest, so it never hands one over.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
