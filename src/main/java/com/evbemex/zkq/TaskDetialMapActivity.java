/*
 * Centers a map at zoom level 14 on the task location, given as the string extras "latitude" and
 * "longitude", and places a task-point marker there. If either extra fails to parse, a toast is
 * shown instead of the marker, and the map keeps its default view.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图示意：任务地点，来自 "longitude"/"latitude"（字符串）
 */
public class TaskDetialMapActivity extends BaseActivity {

	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detial_map);
		viewUtil.setViewLister(R.id.imageBack);

		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		Intent intent = getIntent();
		String longitude = intent.getStringExtra("longitude");
		String latitude = intent.getStringExtra("latitude");
		// The callers pass null before their detail has loaded, and the reply may hold "null".
		try {
			// Double.parseDouble throws NullPointerException for null and NumberFormatException
			// for text like "null"; both land in the catch below. LatLng takes latitude first.
			LatLng location = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			MapStatus mMapStatus = new MapStatus.Builder().target(location)
					.zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			OverlayOptions ooA = new MarkerOptions().position(location)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.taskpoint))
					.zIndex(9);
			mBaiduMap.addOverlay(ooA);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "暂无任务地点", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		default:
			break;
		}
	}
}
