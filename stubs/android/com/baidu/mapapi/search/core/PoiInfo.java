// Stand-in for com.baidu.mapapi.search.core.PoiInfo (Baidu map SDK): one place a POI search found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public LatLng location;
}
