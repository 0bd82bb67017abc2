// Stand-in for com.baidu.mapapi.search.core.SearchResult (Baidu map SDK): a search's outcome.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;
}
