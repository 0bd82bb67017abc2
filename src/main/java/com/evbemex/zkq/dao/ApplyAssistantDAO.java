/*
 * Two calls on the ApplyAssistant server type, both keyed by uid: a read sent with GET and an
 * application sent with POST.
 */
package com.evbemex.zkq.dao;

public class ApplyAssistantDAO {

	public String getCanDoManage(String uid) {
		return Api.get("ApplyAssistant", "getCanDoManage", "uid", uid);
	}

	public String applyCanDoManage(String uid) {
		return Api.post("ApplyAssistant", "applyCanDoManage", "uid", uid);
	}
}
