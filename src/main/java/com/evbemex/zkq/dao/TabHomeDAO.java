/*
 * Loads home-screen pictures and tasks for a uid and city via Api.get, and posts clearToken with
 * the uid and token.
 */
package com.evbemex.zkq.dao;

public class TabHomeDAO {

	public String getadvpic(String uid, String city) {
		return Api.get("TabHome", "getadvpic", "uid", uid, "city", city);
	}

	public String gettask(String uid, String city) {
		return Api.get("TabHome", "gettask", "uid", uid, "city", city);
	}

	public String clearToken(String uid, String token) {
		return Api.post("TabHome", "clearToken", "uid", uid, "token", token);
	}
}
