/*
 * Shows a Baidu map centred on a stored position and marks task points loaded from MapSearchDAO,
 * each tappable to open TaskDetailActivity. runGetmap fetches points on a worker thread into res,
 * and handler then parses res on the main thread and adds the markers. A search panel sends typed
 * text to SuggestionSearch, whose results fill list; tapping a suggestion runs a city POI search,
 * and onGetPoiResult clears the map, recentres it and reloads the points. X and Y hold the
 * longitude and latitude strings used for the point request.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evbemex.zkq.dao.MapSearchDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSearchActivity extends BaseActivity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	// 控件
	private EditText textSearchFore;
	private EditText textSearchBack;
	private RelativeLayout viewSearch;
	private ListView suggestList;
	private Button btnCancel;

	/**
	 * Longitude as a string, first read from getMap() key "X" and passed to dao.getmap by
	 * runGetmap.
	 */
	private String X;
	/**
	 * Latitude as a string, paired with X; LatLng is always built as (Y, X).
	 */
	private String Y;

	private SimpleAdapter simpleAdapter;

	/**
	 * Raw response from dao.getmap, written by the worker thread and parsed by handler only after
	 * the arg1 == 1 message arrives.
	 */
	private String res;

	/**
	 * Rows backing simpleAdapter, rebuilt by each suggestion result; each row holds "key",
	 * "district" and "city", but only the first two are bound to views through from and to.
	 */
	private List<Map<String, String>> list;

	MapSearchDAO dao;

	BitmapDescriptor self = BitmapDescriptorFactory
			.fromResource(R.drawable.self);
	BitmapDescriptor selfloc = BitmapDescriptorFactory
			.fromResource(R.drawable.self_loc);
	BitmapDescriptor care = BitmapDescriptorFactory
			.fromResource(R.drawable.task_point);
	
	BitmapDescriptor app = BitmapDescriptorFactory
			.fromResource(R.drawable.app);
	BitmapDescriptor leaflets = BitmapDescriptorFactory
			.fromResource(R.drawable.leaflets);

	/**
	 * from[i] is drawn into the view to[i], so "key" fills textKey and "district" fills
	 * textRegion.
	 */
	String[] from = { "key", "district" };
	int[] to = { R.id.textKey, R.id.textRegion };

	private BaiduMap mBaiduMap = null;
	private SuggestionSearch mSuggestionSearch;
	private PoiSearch mpoiSearch;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// arg1 == 1 is the only signal sent, by runGetmap once res is filled; the dialog is
			// dismissed before parsing, so a parse error still closes it.
			if (msg.arg1 == 1) {
				loading.dismiss();
				try {
					List<OverlayOptions> optionsList = new ArrayList<>();
					// res must be a JSON array of objects with numeric "X" and "Y", a "type"
					// string and a long "taskpointid"; a JSONException ends the loop, but markers
					// already added stay on the map.
					JSONArray jsonArray = new JSONArray(res);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobject = jsonArray.getJSONObject(i);
						double x = jsonobject.getDouble("X");
						double y = jsonobject.getDouble("Y");
						String type = jsonobject.getString("type");
						OverlayOptions ooA;
						// type picks the icon: "APP装机" uses app, "派单" uses leaflets, and "关注公众号"
						// or any other type uses care; zIndex 9 keeps these below the self markers
						// at 10 and 11.
						if(type.equals("APP装机")){
							LatLng llA = new LatLng(y, x);
							ooA = new MarkerOptions().position(llA)
									.icon(app).zIndex(9)
									.draggable(true);
						}else if(type.equals("派单")){
							LatLng llA = new LatLng(y, x);
							ooA = new MarkerOptions().position(llA)
									.icon(leaflets).zIndex(9)
									.draggable(true);
						}else if(type.equals("关注公众号")){
							LatLng llA = new LatLng(y, x);
							ooA = new MarkerOptions().position(llA)
									.icon(care).zIndex(9)
									.draggable(true);
						}else{
							LatLng llA = new LatLng(y, x);
							ooA = new MarkerOptions().position(llA)
									.icon(care).zIndex(9)
									.draggable(true);
						}
						optionsList.add(ooA);
						// 在地图上添加Marker，并显示
						Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
						Bundle bundle = new Bundle();
						// The id is stored on the marker so the marker click listener can find
						// which task point was tapped.
						bundle.putLong("taskpointid", jsonobject.getLong("taskpointid"));
						marker.setExtraInfo(bundle);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.btnCancel);
		
		textSearchFore = (EditText) findViewById(R.id.textSearchFore);
		textSearchBack = (EditText) findViewById(R.id.textSearchBack);
		viewSearch = (RelativeLayout) findViewById(R.id.viewSearch);

		// Gaining focus on the front box opens the search panel and hands focus and a forced soft
		// keyboard to the back box, where typing happens.
		textSearchFore.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					//显示搜索面板
					viewSearch.setVisibility(View.VISIBLE);
					//输入框获得焦点
					textSearchBack.setFocusable(true);
					textSearchBack.setFocusableInTouchMode(true);
					textSearchBack.requestFocus();
					//强制显示键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(textSearchBack, InputMethodManager.SHOW_FORCED);
				} 
			}
		});

		textSearchBack.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String city;
				// City choice: a non-empty "preCity" from getMap() wins, then the user's city, and
				// "上海市" if that city is "null" or empty.
				if (getMap().get("preCity") != null
						&& !getMap().get("preCity").equals("")) {
					city = getMap().get("preCity").toString();
				} else {
					city = getCurrentUser().getCity();
					if (city.equals("null") || city.equals("")) {
						city = "上海市";
					}
				}

				// Every change requests suggestions; mSuggestionSearch is only assigned further
				// down in onCreate, so this relies on no text change firing before then.
				mSuggestionSearch
						.requestSuggestion((new SuggestionSearchOption())
								.keyword(arg0.toString()).city(city));

				// Mirrors the back box into the front box; no watcher sits on the front box, so
				// this does not loop.
				textSearchFore.setText(textSearchBack.getText());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		mpoiSearch = PoiSearch.newInstance();
		mpoiSearch.setOnGetPoiSearchResultListener(this);


		suggestList = (ListView) findViewById(R.id.searchRes);
		list = new ArrayList<Map<String, String>>();
		simpleAdapter = new SimpleAdapter(MapSearchActivity.this, list,
				R.layout.list_item_map_suggest, from, to);
		suggestList.setAdapter(simpleAdapter);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which matches list order because the adapter
				// is backed directly by list.
				Map<String, String> map = list.get(arg2);
				
				String city = null;
				if (getMap().get("preCity") != null
						&& !getMap().get("preCity").equals("")) {
					city = getMap().get("preCity").toString();
				} else {
					city = getCurrentUser().getCity();
					if (city.equals("null") || city.equals("")) {
						city = "上海市";
					}
				}
				
				// Searches the first page of POIs for the suggestion's key in the same city choice
				// as the suggestion request; the result arrives in onGetPoiResult.
				mpoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
						.keyword(map.get("key")).pageNum(0));

				// Closes the panel and hides the keyboard the same way as the cancel button in
				// onClick.
				viewSearch.setVisibility(View.GONE);
				textSearchBack.clearFocus();
				// 隐藏键盘
				View windowView = MapSearchActivity.this.getWindow()
						.peekDecorView();
				if (windowView != null) {
					InputMethodManager inputmanger = (InputMethodManager) MapSearchActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							windowView.getWindowToken(), 0);
				}
				textSearchFore.setText(map.get("key"));
				textSearchBack.setText(map.get("key"));
			}
		});

		dao = new MapSearchDAO();

		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();
		// Only task-point markers carry extra info, so taps on the self markers have a null bundle
		// and are ignored; returning false leaves the tap unconsumed.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker mark) {
				Bundle bundler = mark.getExtraInfo();
				if(bundler!=null){
					long taskpointid = bundler.getLong("taskpointid");
					Intent intent = new Intent();
					intent.setClass(MapSearchActivity.this, TaskDetailActivity.class);
					intent.putExtra("taskpointid", taskpointid);
					startActivity(intent);
				}
				return false;
			}
		});

		X = (String) getMap().get("X");
		Y = (String) getMap().get("Y");

		// Example: X "121.47" and Y "31.23" give LatLng(31.23, 121.47), shown at zoom 14 with self
		// drawn above selfloc.
		if (X != null && !X.equals("")) {
			double dx = Double.parseDouble(X);
			double dy = Double.parseDouble(Y);
			LatLng location = new LatLng(dy, dx);

			MapStatus mMapStatus = new MapStatus.Builder().target(location)
					.zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			OverlayOptions ooA = new MarkerOptions().position(location)
					.icon(self).zIndex(11).draggable(true);
			mBaiduMap.addOverlay(ooA);

			ooA = new MarkerOptions().position(location).icon(selfloc)
					.zIndex(10).draggable(true);
			mBaiduMap.addOverlay(ooA);

			// Points are only requested when a location is known; otherwise the toast asks the
			// user to enable location.
			runGetmap();
		} else {
			Toast.makeText(getApplicationContext(),
					"定位失败\n请开启定位设置,并允许赚快钱定位", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or one without suggestions leaves the current rows shown.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		List<SuggestionResult.SuggestionInfo> suggestions = res.getAllSuggestions();
		// Old rows are dropped before the new ones are added, and notifyDataSetChanged redraws the
		// list from the shared list.
		list.clear();
		for (SuggestionResult.SuggestionInfo s : suggestions) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", s.key);
			map.put("district", s.district);
			map.put("city", s.city);
			list.add(map);
		}
		simpleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.btnCancel:
			viewSearch.setVisibility(View.GONE);
			textSearchBack.clearFocus();
			// 隐藏键盘
			View windowView = MapSearchActivity.this.getWindow()
					.peekDecorView();
			if (windowView != null) {
				InputMethodManager inputmanger = (InputMethodManager) MapSearchActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(windowView.getWindowToken(),
						0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Shows the place's coordinates as "latitude;longitude", or a not-found message on any
		// error.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			// 获取Place坐标信息
			String strInfo = result.getLocation().latitude + ";"
					+ result.getLocation().longitude;
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "找不到", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Removes every overlay, including task points and self markers, before drawing the
			// first POI found.
			mBaiduMap.clear();

			X = String.valueOf(
					result.getAllPoi().get(0).location.longitude);
			Y = String.valueOf(
					result.getAllPoi().get(0).location.latitude);

			// 移动
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(result.getAllPoi().get(0).location).zoom(14)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			OverlayOptions ooA = new MarkerOptions()
					.position(result.getAllPoi().get(0).location).icon(self)
					.zIndex(11).draggable(true);
			mBaiduMap.addOverlay(ooA);

			// X and Y are read back from getMap() here, so the selfloc marker and the task-point
			// request use the stored location rather than the POI's coordinates set just above.
			X = (String) getMap().get("X");
			Y = (String) getMap().get("Y");

			if (X != null && !X.equals("")) {
				double dx = Double.parseDouble(X);
				double dy = Double.parseDouble(Y);
				LatLng location = new LatLng(dy, dx);

				ooA = new MarkerOptions().position(location).icon(selfloc)
						.zIndex(10).draggable(true);
				mBaiduMap.addOverlay(ooA);

				runGetmap();
			} else {
				Toast.makeText(getApplicationContext(),
						"定位失败\n请开启定位设置,并允许赚快钱定位", Toast.LENGTH_LONG).show();
			}

			// runGetmap is guarded by loading.isShowing, so when the call above already showed the
			// dialog this one does nothing; it runs alone when no location was stored.
			runGetmap();
			return;
		}
		// The keyword matched only in other cities; with cities A and B the toast reads
		// "在A,B,找到结果".
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts one point request at a time: the loading dialog doubles as the busy flag, shown here
	 * on the main thread and dismissed by handler.
	 */
	public void runGetmap() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						String uid = getCurrentUser().getId();
						// An empty, null or "null" user id is sent as "0".
						if (uid == null || uid.equals("") || uid.equals("null")) {
							uid = "0";
						}
						// Blocking network call kept off the main thread; the result goes through
						// res because the message carries only arg1.
						res = dao.getmap(uid, X, Y, "10000");
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					};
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
}
