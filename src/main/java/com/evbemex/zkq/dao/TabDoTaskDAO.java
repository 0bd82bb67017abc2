/*
 * Pages through a uid's task list via Api.get, passing index and pageSize as strings.
 */
package com.evbemex.zkq.dao;

public class TabDoTaskDAO {

	public String getlist(String uid, String index, String pageSize) {
		return Api.get("TabDoTask", "getlist", "uid", uid, "index", index, "pageSize", pageSize);
	}
}
