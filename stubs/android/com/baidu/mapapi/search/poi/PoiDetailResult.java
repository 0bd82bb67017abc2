// Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult (Baidu map SDK). The stand-in PoiSearch
// runs no detail searches, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private LatLng mLocation;

	public LatLng getLocation() {
		return mLocation;
	}
}
