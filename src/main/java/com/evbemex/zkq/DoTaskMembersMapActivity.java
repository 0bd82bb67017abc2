/*
 * Shows a task's members on a Baidu map around the task point and lets the user step through them,
 * highlighting one member at a time. Once the map has loaded, runGetManageMap fetches the member
 * list on a worker thread and hands it to the handler. The handler stores beelist and calls
 * drawBee, which zooms, redraws every marker and highlights the member at currentBee. The left and
 * right buttons move currentBee with wrap-around and redraw. When the highlighted avatar finishes
 * downloading, onLoadingComplete swaps that member's markers for one showing the image, and
 * tapping the highlighted marker opens its detail screen.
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
import com.evbemex.zkq.global.LiOverlayManager;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskMembersMapActivity extends BaseActivity implements
		ImageLoadingListener, BaiduMap.OnMarkerClickListener {
	public LayoutInflater inflater;
	/**
	 * Plain icon for every member marker; the task point uses taskpoint instead.
	 */
	BitmapDescriptor mapoint = BitmapDescriptorFactory
			.fromResource(R.drawable.bee_point);
	BitmapDescriptor taskpoint = BitmapDescriptorFactory
			.fromResource(R.drawable.self);
	/**
	 * Raw response written by the worker thread in runGetManageMap and read by the handler after
	 * the message arrives.
	 */
	public String resString;
	public String taskid, type;
	/**
	 * X and Y hold the task point as strings from the intent; currentuid, currentName and
	 * currentUrl mirror the beelist entry at currentBee and are refreshed together whenever the
	 * index moves.
	 */
	public String X, Y, regid, currentuid, currentName, currentUrl;
	public String name;
	/**
	 * Index into beelist of the highlighted member; the buttons keep it within 0 to
	 * beelist.length() - 1.
	 */
	public int currentBee;
	public BaiduMap mBaiduMap;
	public DoTaskMembersMapDAO dao;
	/**
	 * Member markers now on the map, each carrying a Bundle with at least uid and url, which
	 * removeMarkerByid and onLoadingComplete match on.
	 */
	public List<Marker> markers;
	public View temp;
	/**
	 * Stays null until the first response parses, so the left and right buttons do nothing before
	 * then.
	 */
	public JSONArray beelist;
	public JSONObject jsonbee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_members_map);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.imageCam);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.right);
		inflater = this.getLayoutInflater();
		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMarkerClickListener(this);
		// The fetch starts only from this callback, so nothing is drawn until the map reports it
		// has loaded.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				runGetManageMap();
			}
		});

		dao = new DoTaskMembersMapDAO();
		markers = new LinkedList<Marker>();
		currentBee = 0;
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		type = intent.getStringExtra("type");
		X = intent.getStringExtra("X");
		Y = intent.getStringExtra("Y");
		currentBee = 0;
		name = intent.getStringExtra("name");
		// Stores the task id in the shared map that runGetManageMap and onMarkerClick read back.
		mapPut("taskid", taskid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imageCam: {
			Intent intent = new Intent();
			intent.setClass(this, DoTaskPicActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.left:
			// The highlighted marker is removed and a plain one drawn for the old index; drawBee
			// then redraws all markers for the new index.
			if (beelist == null) {
				break;
			}
			// With three members, pressing left at index 1 gives 0, and at index 0 wraps to 2.
			if (currentBee > 0) {
				try {
					removeMarkerByid(currentuid);
					JSONObject json1 = beelist.getJSONObject(currentBee);
					drawMarker(json1);
					currentBee--;
					JSONObject json = beelist.getJSONObject(currentBee);
					currentuid = json.getString("uid");
					currentName = json.getString("name");
					currentUrl = json.getString("avatar");

					drawBee();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// wrap around to the last member
				try {
					removeMarkerByid(currentuid);
					JSONObject json1 = beelist.getJSONObject(currentBee);
					drawMarker(json1);
					currentBee = beelist.length() - 1;
					JSONObject json = beelist.getJSONObject(currentBee);
					currentUrl = json.getString("avatar");
					currentuid = json.getString("uid");
					currentName = json.getString("name");
					drawBee();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			break;
		case R.id.right:
			if (beelist == null) {
				break;
			}
			// With three members, pressing right at index 1 gives 2, and at index 2 wraps to 0.
			if (currentBee < beelist.length() - 1) {
				try {
					removeMarkerByid(currentuid);
					JSONObject json1 = beelist.getJSONObject(currentBee);
					drawMarker(json1);
					currentBee++;
					JSONObject json = beelist.getJSONObject(currentBee);
					currentuid = json.getString("uid");
					currentName = json.getString("name");
					currentUrl = json.getString("avatar");
					drawBee();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// wrap around to the first member
				try {
					removeMarkerByid(currentuid);
					JSONObject json1 = beelist.getJSONObject(currentBee);
					drawMarker(json1);
					currentBee = 0;
					JSONObject json = beelist.getJSONObject(currentBee);
					currentuid = json.getString("uid");
					currentName = json.getString("name");
					currentUrl = json.getString("avatar");

					drawBee();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			break;
		}
	}

	/**
	 * Removes from the map every tracked marker whose uid equals id, but only the last match is
	 * taken out of markers; with no match, markers.remove(null) changes nothing, and a null id
	 * matches nothing.
	 */
	public void removeMarkerByid(String id) {
		Marker temp = null;
		for (Marker m : markers) {
			if (m.getExtraInfo().getString("uid").equals(id)) {
				temp = m;
				m.remove();
			}
		}

		markers.remove(temp);
	}

	/**
	 * Adds one plain member marker and records it in markers. Returns null without drawing when
	 * either coordinate is below 1, treated as no known location, or when a field is missing. It
	 * also overwrites the regid field.
	 */
	public OverlayOptions drawMarker(JSONObject temp) {
		MarkerOptions ooA = null;
		try {
			double X = temp.getDouble("X");
			double Y = temp.getDouble("Y");
			if (X < 1. || Y < 1.) {
				return ooA;
			}
			regid = temp.getString("regid");
			String name = temp.getString("name");
			String uid = temp.getString("uid");
			String url = temp.getString("avatar");
			// Members store longitude in X and latitude in Y, so Y goes first.
			LatLng llA = new LatLng(Y, X);

			ooA = new MarkerOptions().position(llA).icon(mapoint).zIndex(9)
					.draggable(true);
			Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			Bundle bundle = new Bundle();
			bundle.putSerializable("regid", regid);
			bundle.putSerializable("uid", uid);
			bundle.putSerializable("url", url);
			bundle.putSerializable("name", name);
			marker.setExtraInfo(bundle);
			markers.add(marker);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ooA;
	}

	public void runGetManageMap() {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// The showing dialog doubles as a guard, so a second call while a request is running is
		// ignored.
		if (!loading.isShowing()) {
			loading.show();
			new Thread() {
				@Override
				public void run() {
					// taskid here is read from the map filled in onCreate, not from the field.
					String taskid = getMap().get("taskid").toString();
					resString = dao.getManageMap(getCurrentUser().getId(), taskid);
					Message msg = handler.obtainMessage();
					// arg1 = 1 is the only case the handler acts on; the message carries no
					// payload because the result travels through resString.
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the map and views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					// If parsing fails, beelist keeps its previous value and nothing is redrawn.
					beelist = json.getJSONArray("beelist");
					drawBee();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		}
	};

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only the avatar of the member still highlighted is used, so a download finishing after
		// the user has moved on is dropped.
		if (imageUri.equals(currentUrl)) {
			try {
				JSONObject temp = null;
				// The first member whose avatar URL equals imageUri is taken, so members sharing
				// one URL resolve to the earliest.
				for (int i = 0; i < beelist.length(); i++) {
					JSONObject jsonO = beelist.getJSONObject(i);
					String url = jsonO.getString("avatar");
					if (url.equals(imageUri)) {
						temp = jsonO;
						break;
					}
				}
				if (temp != null) {
					double X = temp.getDouble("X");
					double Y = temp.getDouble("Y");
					String regid = temp.getString("regid");
					String uid = temp.getString("uid");
					LatLng llA = new LatLng(Y, X);
					View tempView = inflater.inflate(
							R.layout.list_item_map_head, null);
					ImageView header = (ImageView) tempView
							.findViewById(R.id.imageHeader);
					TextView name = (TextView) tempView
							.findViewById(R.id.textView1);
					name.setText(currentName);
					DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageOnLoading(R.drawable.icon)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(
									new RoundedBitmapDisplayer(DisplayUtil
											.dip2px(getApplicationContext(), 50)))
							.build();
					// The loaded bitmap is rounded with an 80 dp radius converted to pixels and
					// set on the view before the view becomes the marker icon.
					Bitmap img = DisplayUtil.getRoundCornerImage(loadedImage,
							DisplayUtil.dip2px(getApplicationContext(), 80));
					header.setImageBitmap(img);
					OverlayOptions ooA = new MarkerOptions().position(llA)
							.icon(BitmapDescriptorFactory.fromView(tempView))
							.zIndex(100).draggable(true);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					Bundle bundle = new Bundle();
					bundle.putSerializable("regid", regid);
					bundle.putSerializable("uid", uid);
					bundle.putSerializable("url", imageUri);
					bundle.putSerializable("name", currentName);
					bundle.putDouble("X", X);
					bundle.putDouble("Y", Y);
					marker.setExtraInfo(bundle);
					// replace the old markers of this member with the avatar marker
					List<Marker> rmMarkers = new LinkedList<Marker>();
					// Matches on url rather than uid, removing both the plain marker and the
					// earlier avatar marker; list removal happens in a second loop so the list is
					// not changed while being iterated.
					for (Marker m : markers) {
						if (m.getExtraInfo().getString("url").equals(imageUri)) {
							rmMarkers.add(m);
							m.remove();
						}
					}
					for (Marker m : rmMarkers) {
						markers.remove(m);
					}
					markers.add(marker);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			String uid = marker.getExtraInfo().getString("uid");
			String regid = marker.getExtraInfo().getString("regid");
			String name = marker.getExtraInfo().getString("name");
			// Only the highlighted member's markers, from drawBee and onLoadingComplete, carry X and
			// Y. For the others Bundle returns 0.0.
			double X = marker.getExtraInfo().getDouble("X");
			double Y = marker.getExtraInfo().getDouble("Y");
			String url = marker.getExtraInfo().getString("url");
			// Taps on any marker but the highlighted member's do nothing; returning false leaves
			// the map's default marker-click handling in place.
			if (uid.equals(currentuid)) {
				Intent intent = new Intent();
				intent.setClass(this, DoTaskMemberMapActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("X", X);
				intent.putExtra("Y", Y);
				intent.putExtra("url", url);
				intent.putExtra("regid", regid);
				intent.putExtra("name", name);
				intent.putExtra("taskType", type);
				intent.putExtra("taskid", getMap().get("taskid").toString());
				startActivity(intent);
			}
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Rebuilds the whole map for the current beelist and currentBee. Members without a valid
	 * location are skipped both in the zoom set and when drawn.
	 */
	public void drawBee() {

		LiOverlayManager overlayManager = new LiOverlayManager(mBaiduMap);
		List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
		JSONObject temp = null;
		for (int i = 0; i < beelist.length(); i++) {
			try {
				temp = beelist.getJSONObject(i);
				double X = temp.getDouble("X");
				double Y = temp.getDouble("Y");
				if (X < 1. || Y < 1.) {
					continue;
				}
				LatLng llA = new LatLng(Y, X);
				OverlayOptions ooA = new MarkerOptions().position(llA)
						.icon(mapoint).zIndex(9).draggable(true);
				optionsList.add(ooA);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// The task X and Y extras must be numeric strings, or parseDouble throws. They come from the
		// task detail, where X is latitude and Y is longitude (unlike the members' X and Y).
		double x = Double.parseDouble(X);
		double y = Double.parseDouble(Y);

		LatLng llA = new LatLng(x, y);

		// zIndex 1119 keeps the task point above member markers at 9 and the avatar marker at 100.
		OverlayOptions ooAt = new MarkerOptions().position(llA)
				.icon(taskpoint).zIndex(1119).draggable(true);

		optionsList.add(ooAt);

		// zoom the map to fit all members and the task point, then redraw
		overlayManager.setData(optionsList);
		overlayManager.addToMap();
		overlayManager.zoomToSpan();
		mBaiduMap.clear();
		Marker marker = (Marker) mBaiduMap.addOverlay(ooAt);

		for (int i = 0; i < beelist.length(); i++) {
			try {
				temp = beelist.getJSONObject(i);
				drawMarker(temp);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try {
			// An empty beelist makes this throw, which is caught, leaving only the task point on
			// the map.
			JSONObject json = beelist.getJSONObject(currentBee);

			currentuid = json.getString("uid");
			currentName = json.getString("name");
			currentUrl = json.getString("avatar");
			double X = json.getDouble("X");
			double Y = json.getDouble("Y");
			// The name and header image above the map are updated before the location check, so a
			// member without a location is still named there but gets no highlighted marker.
			viewUtil.setTextView(R.id.textName, currentName);
			viewUtil.loadImageViewByUrlForCircle(R.id.imgHeader, currentUrl, 60);


			if (X < 1. || Y < 1.) {
				return;
			}
			LatLng latlng = new LatLng(Y, X);
			View tempView = inflater
					.inflate(R.layout.list_item_map_head, null);
			ImageView view = (ImageView) tempView
					.findViewById(R.id.imageHeader);
			TextView text = (TextView) tempView.findViewById(R.id.textView1);
			text.setText(currentName);
			// The download result arrives in onLoadingComplete; until then this marker shows the
			// inflated layout without the downloaded image.
			if (!(currentUrl == null || currentUrl.equals(""))) {
				ImageLoader.getInstance().loadImage(currentUrl,
						DoTaskMembersMapActivity.this);
			}

			OverlayOptions ooA = new MarkerOptions().position(latlng)
					.icon(BitmapDescriptorFactory.fromView(tempView)).zIndex(100)
					.draggable(true);
			// Drops the plain marker drawMarker just added for this member, so the avatar marker
			// takes its place.
			removeMarkerByid(currentuid);
			marker = (Marker) mBaiduMap.addOverlay(ooA);
			Bundle bundle = new Bundle();
			bundle.putSerializable("regid", json.getString("regid"));
			bundle.putSerializable("uid", currentuid);
			bundle.putSerializable("url", currentUrl);
			bundle.putSerializable("name", currentName);
			bundle.putDouble("X", X);
			bundle.putDouble("Y", Y);
			marker.setExtraInfo(bundle);
			markers.add(marker);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
