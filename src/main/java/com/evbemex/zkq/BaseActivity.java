/*
 * Base activity that every screen extends. onCreate caches the application object and builds a
 * loading dialog. The helper methods pass user and shared-map access on to ZKQApplication.
 * Subclasses register clicks through viewUtil and override the empty onClick.
 */
package com.evbemex.zkq;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.ViewUtil;

import java.util.Map;

/**
 * 所有页面的基类
 * */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Gets this activity in both argument positions. The activity also implements
	 * View.OnClickListener, whose onClick subclasses fill in.
	 */
	protected ViewUtil viewUtil = new ViewUtil(this, this);
	protected LoadingDialog loading;
	protected ZKQApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZKQApplication) getApplication();
		// Subclasses show this dialog before they fetch, so they must call super.onCreate first.
		loading = LoadingDialog.createDialog(this);
	}

	public ZKQApplication getApp() {
		return (ZKQApplication) getApplication();
	}

	/**
	 * 当前用户,不为null
	 * (没有getUser():它与ContextWrapper.getUser()返回类型冲突)
	 * */
	public User getCurrentUser() {
		return getApp().getCurrentUser();
	}

	public void setUser(User user) {
		getApp().setUser(user);
	}

	/**
	 * 网络是否可用
	 * */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means there is no active network at all; otherwise the network must also
		// report that it is connected.
		return info != null && info.isConnected();
	}

	public Map<String, Object> getMap() {
		return getApp().getMap();
	}

	public void mapPut(String key, Object value) {
		getApp().mapPut(key, value);
	}

	@Override
	public void onClick(View v) {
	}
}
