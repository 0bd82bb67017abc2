/*
 * GET wrappers for the DoTask server type.
 */
package com.evbemex.zkq.dao;

public class DoTaskDAO {

	public String dotassk(String uid, String taskid) {
		return Api.get("DoTask", "dotassk", "uid", uid, "taskid", taskid);
	}

	/**
	 * Calls the same server method as the two-argument overload, with index and type added to the
	 * parameters.
	 */
	public String dotassk(String uid, String taskid, String index, String type) {
		return Api.get("DoTask", "dotassk", "uid", uid, "taskid", taskid, "index", index, "type", type);
	}

	public String getTaskCustomerNum(String uid, String taskid, String type) {
		return Api.get("DoTask", "getTaskCustomerNum", "uid", uid, "taskid", taskid, "type", type);
	}

	/**
	 * index and pageSize are sent as strings, so callers format page numbers themselves.
	 */
	public String getTaskCustomerList(String uid, String taskid, String type, String index, String pageSize) {
		return Api.get("DoTask", "getTaskCustomerList", "uid", uid, "taskid", taskid, "type", type, "index", index, "pageSize", pageSize);
	}
}
