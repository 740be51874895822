/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the outcome of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR, KEY_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
