/*
 * Forwards MyTask actions to Api: the two list reads go through Api.get by uid, and deleting a
 * favorite goes through Api.post by fid.
 */
package com.evbemex.zkq.dao;

public class MyTaskDAO {

	public String getFavoriteTaskList(String uid) {
		return Api.get("MyTask", "getFavoriteTaskList", "uid", uid);
	}

	public String getFinishedTaskList(String uid) {
		return Api.get("MyTask", "getFinishedTaskList", "uid", uid);
	}

	public String delFavoriteTask(String fid) {
		return Api.post("MyTask", "delFavoriteTask", "fid", fid);
	}
}
