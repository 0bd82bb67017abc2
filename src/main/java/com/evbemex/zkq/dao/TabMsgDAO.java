/*
 * Handles a uid's messages through TabMsg: the paged list and the count use Api.get, while
 * removing one message and clearing new ones use Api.post.
 */
package com.evbemex.zkq.dao;

public class TabMsgDAO {

	public String getMessageList(String uid, String index, String pageSize) {
		return Api.get("TabMsg", "getMessageList", "uid", uid, "index", index, "pageSize", pageSize);
	}

	public String removemsg(String uid, String msgid) {
		return Api.post("TabMsg", "removemsg", "uid", uid, "msgid", msgid);
	}

	public String getmsgnum(String uid) {
		return Api.get("TabMsg", "getmsgnum", "uid", uid);
	}

	public String clearnewmsg(String uid) {
		return Api.post("TabMsg", "clearnewmsg", "uid", uid);
	}
}
