/*
 * Fetches one finished task's details by taskexecid through Api.get and returns the server's
 * string unchanged.
 */
package com.evbemex.zkq.dao;

public class MyTaskHasDoDAO {

	public String getDoneTaskDetail(String taskexecid) {
		return Api.get("MyTaskHasDo", "getDoneTaskDetail", "taskexecid", taskexecid);
	}
}
