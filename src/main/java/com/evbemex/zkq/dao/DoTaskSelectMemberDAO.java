/*
 * Reads a task's member list and posts the chosen member ids.
 */
package com.evbemex.zkq.dao;

import java.util.List;

public class DoTaskSelectMemberDAO {

	public String getTaskBeeList(String uid, String taskid) {
		return Api.get("DoTaskSelectMember", "getTaskBeeList", "uid", uid, "taskid", taskid);
	}

	public String taskBeeSet(String uid, String taskid, List<Long> uids) {
		// Joins the ids with commas; for example, [3, 8, 15] becomes "3,8,15", and an empty list
		// sends an empty string.
		StringBuilder s = new StringBuilder();
		for (Long id : uids) {
			s.append(s.length() > 0 ? "," : "").append(id);
		}
		return Api.post("DoTaskSelectMember", "taskBeeSet", "uid", uid, "taskid", taskid, "uids", s.toString());
	}
}
