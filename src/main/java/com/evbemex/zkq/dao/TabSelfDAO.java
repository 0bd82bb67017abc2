/*
 * Reads a uid's registration info for an exptype via Api.get and posts a sign-in for the uid.
 */
package com.evbemex.zkq.dao;

public class TabSelfDAO {

	public String getRegUserInfo(String uid, String exptype) {
		return Api.get("TabSelf", "getRegUserInfo", "uid", uid, "exptype", exptype);
	}

	public String signIn(String uid) {
		return Api.post("TabSelf", "signIn", "uid", uid);
	}
}
