// Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK, native-only AARs): a plain view that shows
// its BaiduMap's markers as child views placed at their LatLng around the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap mMap;
	private boolean mLoaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDEAE2);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The stand-in map has no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMap.placeMarkers(right - left, bottom - top);
		if (!mLoaded) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					mMap.onLoaded();
				}
			});
		}
	}
}
