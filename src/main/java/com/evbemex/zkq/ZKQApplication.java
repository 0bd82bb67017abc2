/*
 * Process-wide state shared by every screen. It holds the current user, cached in memory and
 * mirrored in shared preferences under "user.*" keys, and a string-keyed map that screens use to
 * pass values such as a task id. It also stores a service intent. onCreate sets up the image
 * loader and the map SDK once, before any activity runs.
 */
package com.evbemex.zkq;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局:当前用户(保存在本地存储的"user.*"中)、全局数据、定位服务的Intent
 * */
public class ZKQApplication extends Application {

	private User user;
	/**
	 * A plain HashMap held only in memory, so its values are lost when the process restarts.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Intent serviceIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SDKInitializer.initialize(this);
	}

	/**
	 * 当前用户,首次读取时从本地存储中取出(不叫getUser():它与ContextWrapper.getUser()冲突)
	 * */
	public User getCurrentUser() {
		// On the first call after the process starts, the user is rebuilt from preferences. A
		// non-null User is always returned, even before login, with whatever SharedPreferencesUtil
		// gives for missing keys.
		if (user == null) {
			user = new User();
			user.setId(SharedPreferencesUtil.getValue(this, "user.id"));
			user.setUserName(SharedPreferencesUtil.getValue(this, "user.userName"));
			user.setPhone(SharedPreferencesUtil.getValue(this, "user.phone"));
			user.setInvitecode(SharedPreferencesUtil.getValue(this, "user.invitecode"));
			user.setName(SharedPreferencesUtil.getValue(this, "user.name"));
			user.setCity(SharedPreferencesUtil.getValue(this, "user.city"));
			user.setSex(SharedPreferencesUtil.getValue(this, "user.sex"));
			user.setAvatarurl(SharedPreferencesUtil.getValue(this, "user.avatarurl"));
			// Stored as text: only the exact string "true" gives true, and any other value or a
			// missing key gives false.
			user.setCandomanage("true".equals(SharedPreferencesUtil.getValue(this, "user.candomanage")));
		}
		return user;
	}

	/**
	 * 保存当前用户
	 * */
	public void setUser(User user) {
		// Updates the in-memory copy first, then writes each field so that the next process start
		// reloads the same user.
		this.user = user;
		SharedPreferencesUtil.saveValue(this, "user.id", user.getId());
		SharedPreferencesUtil.saveValue(this, "user.userName", user.getUserName());
		SharedPreferencesUtil.saveValue(this, "user.phone", user.getPhone());
		SharedPreferencesUtil.saveValue(this, "user.invitecode", user.getInvitecode());
		SharedPreferencesUtil.saveValue(this, "user.name", user.getName());
		SharedPreferencesUtil.saveValue(this, "user.city", user.getCity());
		SharedPreferencesUtil.saveValue(this, "user.sex", user.getSex());
		SharedPreferencesUtil.saveValue(this, "user.avatarurl", user.getAvatarurl());
		SharedPreferencesUtil.saveValue(this, "user.candomanage", String.valueOf(user.getCandomanage()));
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void mapPut(String key, Object value) {
		map.put(key, value);
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}
}
