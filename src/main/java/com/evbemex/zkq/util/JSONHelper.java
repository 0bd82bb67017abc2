/*
 * Parses response text into a JSONObject or into a list of JSONObjects.
 */
package com.evbemex.zkq.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析
 * */
public class JSONHelper {

	/**
	 * 解析为JSON对象
	 * */
	public static JSONObject JSONTokener(String json) throws JSONException {
		if (json == null) {
			// Null input returns null, so callers must check the result before reading fields.
			return null;
		}
		return new JSONObject(json);
	}

	/**
	 * 解析为JSON对象列表
	 * */
	public static List<JSONObject> JSONArray(String json) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (json == null) {
			return list;
		}
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			// Every element must be an object; any other element makes getJSONObject throw
			// JSONException. Null input returns an empty list.
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
