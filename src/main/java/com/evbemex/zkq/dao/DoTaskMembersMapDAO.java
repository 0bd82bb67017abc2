/*
 * Map calls for task members: the team's map data, one member's location by beeid, and a POST that
 * reports X and Y for the caller on a task.
 */
package com.evbemex.zkq.dao;

public class DoTaskMembersMapDAO {

	public String getManageMap(String uid, String taskid) {
		return Api.get("DoTaskMembersMap", "getManageMap", "uid", uid, "taskid", taskid);
	}

	public String getBeeLocation(String uid, String beeid, String taskid) {
		return Api.get("DoTaskMembersMap", "getBeeLocation", "uid", uid, "beeid", beeid, "taskid", taskid);
	}

	public String postLocation(String uid, String taskid, String X, String Y) {
		return Api.post("DoTaskMembersMap", "postLocation", "uid", uid, "taskid", taskid, "X", X, "Y", Y);
	}
}
