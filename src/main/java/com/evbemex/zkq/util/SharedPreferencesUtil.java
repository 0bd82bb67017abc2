/*
 * Stores and reads strings in one private preferences file shared by all keys.
 */
package com.evbemex.zkq.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 * */
public class SharedPreferencesUtil {

	private static final String NAME = "zkq";

	public static void saveValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// A missing key returns empty text, which looks the same as a stored empty value.
		return sp.getString(key, "");
	}
}
