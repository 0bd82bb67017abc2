/*
 * Reports the device position for the current user and task while the service runs. A location
 * listener posts each fix on a new thread, and a handler loop asks for a fresh fix every 60
 * seconds. onCreate sets up and starts the client and schedules the loop; onDestroy cancels the
 * loop before stopping the client.
 */
package com.evbemex.zkq.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evbemex.zkq.ZKQApplication;
import com.evbemex.zkq.dao.DoTaskMembersMapDAO;

/**
 * 签到后运行的定位服务:启动时及之后每60秒把当前位置上报到服务器,签退时停止
 * */
public class ZKQService extends Service {

	private static final long INTERVAL = 60 * 1000;

	private LocationClient mLocClient;
	private Handler handler = new Handler();
	private Runnable locationTask = new Runnable() {
		@Override
		public void run() {
			mLocClient.requestLocation();
			// Reposts itself, so requests continue until onDestroy removes it.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					postLocation(location);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 设置坐标类型
		mLocClient.setLocOption(option);
		// 启动时定位一次,之后每60秒一次
		mLocClient.start();
		// The loop's first run comes one INTERVAL after creation.
		handler.postDelayed(locationTask, INTERVAL);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(locationTask);
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * X为经度,Y为纬度
	 * */
	private void postLocation(BDLocation location) {
		ZKQApplication app = (ZKQApplication) getApplication();
		final String uid = app.getCurrentUser().getId();
		// String.valueOf turns a missing taskid entry into the text "null".
		final String taskid = String.valueOf(app.getMap().get("taskid"));
		final String X = location.getLongitude() + "";
		final String Y = location.getLatitude() + "";
		// The DAO call runs on its own thread, so the location callback does not wait for it.
		new Thread() {
			public void run() {
				new DoTaskMembersMapDAO().postLocation(uid, taskid, X, Y);
			}
		}.start();
	}
}
