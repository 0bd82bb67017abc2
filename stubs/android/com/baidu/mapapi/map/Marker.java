// Stand-in for com.baidu.mapapi.map.Marker (Baidu map SDK): a marker on the stand-in map, shown by
// the MapView as an ImageView at its position.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final BaiduMap mMap;
	final LatLng mPosition;
	final int mZIndex;
	final ImageView mView;
	private Bundle mExtraInfo;

	Marker(BaiduMap map, LatLng position, int zIndex, ImageView view) {
		mMap = map;
		mPosition = position;
		mZIndex = zIndex;
		mView = view;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	@Override
	public void remove() {
		mMap.removeMarker(this);
	}
}
