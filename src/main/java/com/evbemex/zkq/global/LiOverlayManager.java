/*
 * Keeps a list of overlay options for one BaiduMap, adds them to the map as overlays, and zooms
 * the map to fit the markers among them. Call setData, then addToMap, then zoomToSpan.
 */
package com.evbemex.zkq.global;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组地图覆盖物:加到地图上,并把地图缩放到能看到全部
 * */
public class LiOverlayManager {

	private BaiduMap mBaiduMap;
	private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
	private List<Overlay> overlayList = new ArrayList<Overlay>();

	public LiOverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(List<OverlayOptions> optionsList) {
		this.optionsList = optionsList;
	}

	public void addToMap() {
		for (OverlayOptions options : optionsList) {
			// Each call appends: calling twice adds every option again, and overlayList keeps both
			// sets, since nothing here removes overlays.
			overlayList.add(mBaiduMap.addOverlay(options));
		}
	}

	/**
	 * 缩放地图,使所有Marker都在视野内
	 * */
	public void zoomToSpan() {
		if (overlayList.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Overlay overlay : overlayList) {
				// Only markers widen the bounds; other overlay kinds are skipped.
				if (overlay instanceof Marker) {
					builder.include(((Marker) overlay).getPosition());
				}
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}
}
