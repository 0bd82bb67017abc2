/*
 * Task detail calls. Reads of the detail, the sign-in state and the cancel message go by GET,
 * while cancel, sign-in and sign-out go by POST.
 */
package com.evbemex.zkq.dao;

public class DoTaskDetailDAO {

	public String getdetail(String uid, String regid) {
		return Api.get("DoTaskDetail", "getdetail", "uid", uid, "regid", regid);
	}

	public String gethassignin(String uid, String taskid) {
		return Api.get("DoTaskDetail", "gethassignin", "uid", uid, "taskid", taskid);
	}

	public String canceltask(String uid, String taskid, String regid) {
		return Api.post("DoTaskDetail", "canceltask", "uid", uid, "taskid", taskid, "regid", regid);
	}

	public String signin(String uid, String taskid, String regtype, String regid) {
		return Api.post("DoTaskDetail", "signin", "uid", uid, "taskid", taskid, "regtype", regtype, "regid", regid);
	}

	public String signout(String uid, String taskid) {
		return Api.post("DoTaskDetail", "signout", "uid", uid, "taskid", taskid);
	}

	/**
	 * Unlike the other calls, this one sends no uid, only the registration id.
	 */
	public String getCancelTaskMsg(String regid) {
		return Api.get("DoTaskDetail", "getCancelTaskMsg", "regid", regid);
	}
}
