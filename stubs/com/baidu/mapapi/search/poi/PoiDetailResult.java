/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: details of one place; the
 * stand-in is never asked for them.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
