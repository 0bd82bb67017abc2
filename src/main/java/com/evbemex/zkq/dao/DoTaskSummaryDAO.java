/*
 * Reads a task memo by GET and saves one by POST together with the execution id.
 */
package com.evbemex.zkq.dao;

public class DoTaskSummaryDAO {

	public String getTaskMemo(String uid, String taskid) {
		return Api.get("DoTaskSummary", "getTaskMemo", "uid", uid, "taskid", taskid);
	}

	public String setTaskmemo(String uid, String taskid, String memo, String execid) {
		return Api.post("DoTaskSummary", "setTaskmemo", "uid", uid, "taskid", taskid, "memo", memo, "execid", execid);
	}
}
