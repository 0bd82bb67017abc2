/*
 * Posts a fetch value for one registration to DoTaskAchieve's setFetch, along with uid and regid.
 */
package com.evbemex.zkq.dao;

public class DoTaskAchieveDAO {

	public String setFetch(String uid, String regid, String fetch) {
		return Api.post("DoTaskAchieve", "setFetch", "uid", uid, "regid", regid, "fetch", fetch);
	}
}
