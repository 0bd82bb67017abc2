/*
 * Fetches the server date and a task point's detail between begin and end, and posts chosen data
 * as JSON array text.
 */
package com.evbemex.zkq.dao;

import org.json.JSONArray;

public class TaskDetailRelDateDAO {

	public String getServerDate() {
		return Api.get("TaskDetailRelDate", "getServerDate");
	}

	public String getDetail(String uid, String taskpointid, String begin, String end) {
		return Api.get("TaskDetailRelDate", "getDetail", "uid", uid, "taskpointid", taskpointid, "begin", begin, "end", end);
	}

	/**
	 * data must be non-null: toString turns it into one string parameter.
	 */
	public String RegTask(String uid, String taskpointid, JSONArray data) {
		return Api.post("TaskDetailRelDate", "RegTask", "uid", uid, "taskpointid", taskpointid, "data", data.toString());
	}
}
