// Stand-in for com.baidu.mapapi.map.MarkerOptions (Baidu map SDK): a marker's place, icon and zIndex.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/** The stand-in map does not drag markers. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
