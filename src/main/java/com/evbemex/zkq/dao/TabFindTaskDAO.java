/*
 * Queries the TabFindTask actions through Api.get. Banner pictures and districts are fetched per
 * city, task contents and types per uid, and findTask runs a filtered, paged search.
 */
package com.evbemex.zkq.dao;

public class TabFindTaskDAO {

	public String getadvpic(String uid, String city) {
		return Api.get("TabFindTask", "getadvpic", "uid", uid, "city", city);
	}

	public String getdistrict(String uid, String city) {
		return Api.get("TabFindTask", "getdistrict", "uid", uid, "city", city);
	}

	public String getTaskContent(String uid) {
		return Api.get("TabFindTask", "getTaskContent", "uid", uid);
	}

	public String getTaskType(String uid) {
		return Api.get("TabFindTask", "getTaskType", "uid", uid);
	}

	/**
	 * Every filter, including index, pageSize and isurgent, is sent as a string pair in this
	 * order.
	 */
	public String findTask(String uid, String city, String region, String tasktype, String exectype, String index, String pageSize, String isurgent) {
		return Api.get("TabFindTask", "findTask", "uid", uid, "city", city, "region", region, "tasktype", tasktype, "exectype", exectype, "index", index, "pageSize", pageSize, "isurgent", isurgent);
	}
}
