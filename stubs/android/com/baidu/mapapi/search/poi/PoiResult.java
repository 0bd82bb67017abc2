// Stand-in for com.baidu.mapapi.search.poi.PoiResult (Baidu map SDK): the places found in the city, or
// the other cities where the keyword was found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> mPois;
	private final List<CityInfo> mCities;

	PoiResult(ERRORNO error, List<PoiInfo> pois, List<CityInfo> cities) {
		this.error = error;
		mPois = pois;
		mCities = cities;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public List<CityInfo> getSuggestCityList() {
		return mCities;
	}
}
