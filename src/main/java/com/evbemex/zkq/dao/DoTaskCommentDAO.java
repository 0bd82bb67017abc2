/*
 * Reads all evaluations for a task by GET and posts one evaluation for an execution id by POST.
 * Both calls also send the caller's uid.
 */
package com.evbemex.zkq.dao;

public class DoTaskCommentDAO {

	public String getAllEvaluate(String uid, String taskid) {
		return Api.get("DoTaskComment", "getAllEvaluate", "uid", uid, "taskid", taskid);
	}

	public String setEvaluate(String uid, String execid, String evaluate) {
		return Api.post("DoTaskComment", "setEvaluate", "uid", uid, "execid", execid, "evaluate", evaluate);
	}
}
