/*
 * Covers the TaskDetail actions for one taskpointid on behalf of a uid. Detail and comment pages
 * go through Api.get; registration, view, heartbeat, favorite and new comments go through
 * Api.post. Every call returns Api's string untouched.
 */
package com.evbemex.zkq.dao;

public class TaskDetailDAO {

	public String getDetail(String uid, String taskpointid) {
		return Api.get("TaskDetail", "getDetail", "uid", uid, "taskpointid", taskpointid);
	}

	public String taskreg(String uid, String taskpointid, String regtype, String password) {
		return Api.post("TaskDetail", "taskreg", "uid", uid, "taskpointid", taskpointid, "regtype", regtype, "password", password);
	}

	public String getTaskView(String uid, String taskpointid) {
		return Api.post("TaskDetail", "getTaskView", "uid", uid, "taskpointid", taskpointid);
	}

	/**
	 * The device's androidid is sent along with the ids.
	 */
	public String taskHeart(String uid, String taskpointid, String androidid) {
		return Api.post("TaskDetail", "taskHeart", "uid", uid, "taskpointid", taskpointid, "androidid", androidid);
	}

	/**
	 * Paging here uses offset and pagesize, not the index and pageSize keys used by the list DAOs.
	 */
	public String getComment(String uid, String taskpointid, String offset, String pagesize) {
		return Api.get("TaskDetail", "getComment", "uid", uid, "taskpointid", taskpointid, "offset", offset, "pagesize", pagesize);
	}

	public String favorite(String uid, String taskpointid) {
		return Api.post("TaskDetail", "favorite", "uid", uid, "taskpointid", taskpointid);
	}

	public String addcomment(String uid, String taskpointid, String content) {
		return Api.post("TaskDetail", "addcomment", "uid", uid, "taskpointid", taskpointid, "content", content);
	}
}
