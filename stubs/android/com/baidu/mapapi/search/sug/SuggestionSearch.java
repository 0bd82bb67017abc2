// Stand-in for com.baidu.mapapi.search.sug.SuggestionSearch (Baidu map SDK, whose place server can't
// be had here): suggests the places of the stand-in place list (search.core.Places) in the option's
// city whose names hold the keyword, delivered to the listener on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (int i = 0; i < Places.LIST.length; i++) {
			if (Places.inCity(i, option.mCity) && Places.matches(i, option.mKeyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = Places.LIST[i][0];
				info.city = Places.LIST[i][1];
				info.district = Places.LIST[i][2];
				found.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}
}
