// Stand-in for com.baidu.mapapi.search.sug.SuggestionResult (Baidu map SDK): the places whose names
// hold the typed keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	private final List<SuggestionInfo> mSuggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		mSuggestions = suggestions;
		error = suggestions == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	/** Null when nothing was found. */
	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
