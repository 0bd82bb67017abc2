/*
 * Shared request helper for the DAO classes. Each call names a server type and method and lists
 * its parameters as alternating names and values, which params pairs up.
 */
package com.evbemex.zkq.dao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.zkq.util.CopyOfHttpUtil;

/**
 * DAO 共用：参数名与值成对组成请求参数（null 按 "" 发送），读用 Get1，改用 Post1
 */
class Api {

	static String get(String type, String method, String... nameValues) {
		try {
			return CopyOfHttpUtil.Get1(type, method, params(nameValues));
		} catch (IOException e) {
			return failure();
		}
	}

	static String post(String type, String method, String... nameValues) {
		try {
			return CopyOfHttpUtil.Post1(type, method, params(nameValues));
		} catch (IOException e) {
			return failure();
		}
	}

	private static List<NameValuePair> params(String... nameValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Expects an even count of strings. For example, ("uid", "7", "taskid", null) builds uid=7
		// and taskid as an empty value.
		for (int i = 0; i < nameValues.length; i += 2) {
			String value = nameValues[i + 1];
			params.add(new BasicNameValuePair(nameValues[i], value == null ? "" : value));
		}
		return params;
	}

	/**
	 * Fixed JSON reply with success false and code 1. It is returned on IOException, so callers
	 * parse the same shape as a server reply.
	 */
	private static String failure() {
		return "{\"success\":false,\"code\":1,\"message\":\"链接服务器出错,请检查手机是否可联网\"}";
	}
}
