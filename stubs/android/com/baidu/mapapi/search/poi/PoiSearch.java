// Stand-in for com.baidu.mapapi.search.poi.PoiSearch (Baidu map SDK, whose place server can't be had
// here): finds the places of the stand-in place list (search.core.Places) in the option's city whose
// names hold the keyword, ten a page, delivered to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		List<CityInfo> cities = new ArrayList<CityInfo>();
		List<String> cityNames = new ArrayList<String>();
		for (int i = 0; i < Places.LIST.length; i++) {
			if (!Places.matches(i, option.mKeyword)) {
				continue;
			}
			if (Places.inCity(i, option.mCity)) {
				PoiInfo poi = new PoiInfo();
				poi.location = new LatLng(Double.parseDouble(Places.LIST[i][3]), Double.parseDouble(Places.LIST[i][4]));
				pois.add(poi);
			} else if (!cityNames.contains(Places.LIST[i][1])) {
				cityNames.add(Places.LIST[i][1]);
				CityInfo city = new CityInfo();
				city.city = Places.LIST[i][1];
				cities.add(city);
			}
		}
		int from = Math.min(pois.size(), option.mPageNum * PAGE_SIZE);
		pois = pois.subList(from, Math.min(pois.size(), from + PAGE_SIZE));
		final PoiResult result;
		if (!pois.isEmpty()) {
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois, null);
		} else if (!cities.isEmpty()) {
			result = new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null, cities);
		} else {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
