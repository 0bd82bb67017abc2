/*
 * Shows one member's latest position and their recorded points on a Baidu map. Once the map
 * finishes loading, a worker thread fetches location JSON through the DAO and the main-thread
 * handler turns it into markers: a head marker with the member's name for the current position and
 * numbered, time-stamped markers for each point, all handed to an overlay manager that adds them
 * and zooms to fit. If an avatar URL was supplied, the image loader is started and, on success, a
 * second head marker with the rounded avatar is added on top.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evbemex.zkq.dao.DoTaskMembersMapDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.global.LiOverlayManager;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskMemberMapActivity extends BaseActivity implements ImageLoadingListener{
	private DoTaskMembersMapDAO dao;
	private BaiduMap mBaiduMap;
	private String uid,name,url;
	private double X,Y;
	private BitmapDescriptor mapoint=BitmapDescriptorFactory.fromResource(R.drawable.taskpoint);
	public LayoutInflater  inflater;
	private JSONObject jsonbee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_member_map);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.imageView1);
		
		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Fetching waits for the map to load so the markers and zoom apply to a ready map.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				getBeeLocation();
			}
		});
		
		Intent intent=getIntent();
		uid = intent.getStringExtra("uid");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		// Defaults to 0.0 when absent; both fields are later replaced by the fetched position.
		X = intent.getDoubleExtra("X",0.0);
		Y = intent.getDoubleExtra("Y",0.0);
		String taskid = intent.getStringExtra("taskid");
		// Stored in the base map so the worker thread can read it when the fetch runs.
		getMap().put("taskid", taskid);
		String pre = intent.getStringExtra("pre");
		// When opened from the screen with that name, the button leading to the picture screen is
		// hidden.
		if(pre!=null&&pre.equals("MyTaskHasDoActivity")){
			findViewById(R.id.imageView1).setVisibility(View.GONE);
		}
		
		dao=new DoTaskMembersMapDAO();
		inflater = getLayoutInflater();
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case R.id.imageBack:
				finish();
				break;
			case R.id.imageView1:
				intent=new Intent();
				intent.setClass(this, DoTaskPicActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	public void getBeeLocation(){
		if (isNetworkConnected()) {
			// While the loading dialog shows, a fetch is under way, so repeat calls start nothing.
			if (!(loading.isShowing())) {
				loading.show();
				new Thread() {
					public void run() {
						String taskid = getMap().get("taskid").toString();
						resString = dao
								.getBeeLocation(getCurrentUser()
										.getId(), uid,taskid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private String resString;
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject json;
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// A response of the literal text null means no data, and the map is left
					// without markers.
					if(!resString.equals("null")){
						json = JSONHelper.JSONTokener(resString);
						// Kept in a field because the avatar callback needs the same position
						// later.
						jsonbee = json.getJSONObject("bee");
						LiOverlayManager overlayManager = new LiOverlayManager(mBaiduMap);
						List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
						
						
						X = jsonbee.getDouble("X");
						Y = jsonbee.getDouble("Y");
						// X is longitude and Y latitude, hence LatLng(Y, X). A position with both
						// values at 1 or below, such as 0,0, is treated as unset and gets no head
						// marker.
						if(X>1||Y>1){
							LatLng latlng = new LatLng(Y,X);
							
							View tempView = inflater.inflate(R.layout.list_item_map_head, null);
							ImageView view = (ImageView) tempView.findViewById(R.id.imageHeader);
							TextView text = (TextView) tempView.findViewById(R.id.textView1);
							text.setText(name);
							// The image loads asynchronously; this marker is drawn now without an
							// avatar and onLoadingComplete adds the avatar version above it.
							if(url!=null && !url.equals("")){
								ImageLoader.getInstance().loadImage(url,DoTaskMemberMapActivity.this);
							}

							OverlayOptions ooA = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromView(tempView)).zIndex(10).draggable(true);
							optionsList.add(ooA);
						}

						JSONArray beelist = json.getJSONArray("list");
						for (int i = 0; i < beelist.length(); i++) {
							JSONObject temp = beelist.getJSONObject(i);
							double longitude = temp.getDouble("X");
							double latitude = temp.getDouble("Y");
							// Points with both coordinates below 1 are skipped, but numbering uses
							// the original index: with three points where the second is 0,0, the
							// markers read 1 and 3.
							if(longitude<1&&latitude<1){
								continue;
							}
							LatLng llA = new LatLng(latitude,longitude);
							View tempView = inflater.inflate(R.layout.list_item_map_point, null);
							TextView textOrder = (TextView) tempView.findViewById(R.id.textOrder);
							textOrder.setText((i+1)+"");
							// A missing or unparseable date only leaves the time label as in the
							// layout; the point is still drawn.
							try{
								TextView textDate = (TextView) tempView.findViewById(R.id.textView2);
								textDate.setText(DataFormat.formatDate(temp.getString("inputdate"),"HH:mm"));
							}catch(Exception e){
								e.printStackTrace();
							}
							OverlayOptions oo = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromView(tempView)).zIndex(9).draggable(true);
							optionsList.add(oo);
						}
						
						// The head marker's zIndex of 10 keeps it above the points at 9.
						overlayManager.setData(optionsList);
						overlayManager.addToMap();
						overlayManager.zoomToSpan();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Cancelled, failed and started loads do nothing, leaving the head marker without an avatar.
	 */
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	/**
	 * jsonbee is already set, since the load is only started after the handler assigns it. This
	 * marker goes straight onto the map at zIndex 11, over the plain head marker, outside the
	 * overlay manager and its zoom.
	 */
	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
		try{
			double longitude = jsonbee.getDouble("X");
			double latitude = jsonbee.getDouble("Y");
			LatLng llA = new LatLng(latitude,longitude);
			View tempView = inflater.inflate(R.layout.list_item_map_head, null);
			ImageView header = (ImageView) tempView.findViewById(R.id.imageHeader);
			TextView text = (TextView) tempView.findViewById(R.id.textView1);
			text.setText(name);
			
			// The 20 dp corner radius is converted to pixels for the screen density.
			Bitmap img = DisplayUtil.getRoundCornerImage(loadedImage,DisplayUtil.dip2px(getApplicationContext(), 20.0F));
			header.setImageBitmap(img);

			OverlayOptions ooA = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromView(tempView)).zIndex(11).draggable(true);
			Marker marker = (Marker) mBaiduMap.addOverlay(ooA);

		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
}
