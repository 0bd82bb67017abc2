/*
 * Reads a task's team list and posts five counts for one execution id in a single request.
 */
package com.evbemex.zkq.dao;

public class DoTaskManageDAO {

	/**
	 * taskid may be null, as DoTaskManageActivity can pass it, and is then sent as an empty
	 * string.
	 */
	public String getManageList(String uid, String taskid) {
		return Api.get("DoTaskManage", "getManageList", "uid", uid, "taskid", taskid);
	}

	public String setFetchAll(String uid, String execid, String downloadnum, String subscribenum, String distributenum, String phonenum, String visitnum) {
		return Api.post("DoTaskManage", "setFetchAll", "uid", uid, "execid", execid, "downloadnum", downloadnum, "subscribenum", subscribenum, "distributenum", distributenum, "phonenum", phonenum, "visitnum", visitnum);
	}
}
