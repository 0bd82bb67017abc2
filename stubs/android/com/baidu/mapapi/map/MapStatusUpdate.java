// Stand-in for com.baidu.mapapi.map.MapStatusUpdate (Baidu map SDK): a change of the map's centre and
// zoom, either a given MapStatus or the fit around some bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	final MapStatus mStatus;
	final LatLngBounds mBounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		mStatus = status;
		mBounds = bounds;
	}
}
