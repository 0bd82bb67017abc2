/*
 * Photo calls on DoTaskPic. There are three read variants, each sending more parameters than the
 * last, and an upload that posts the picture URL with its name, address and X and Y.
 */
package com.evbemex.zkq.dao;

public class DoTaskPicDAO {

	public String getpiclist(String uid, String taskid) {
		return Api.get("DoTaskPic", "getpiclist", "uid", uid, "taskid", taskid);
	}

	public String getpiclist(String uid, String taskid, String beeid) {
		return Api.get("DoTaskPic", "getpiclist", "uid", uid, "taskid", taskid, "beeid", beeid);
	}

	public String getPicListForBee(String uid, String taskid, String beeid, String taskexecid) {
		return Api.get("DoTaskPic", "getPicListForBee", "uid", uid, "taskid", taskid, "beeid", beeid, "taskexecid", taskexecid);
	}

	public String uploadpic(String uid, String taskid, String name, String picurl, String address, String X, String Y) {
		return Api.post("DoTaskPic", "uploadpic", "uid", uid, "taskid", taskid, "name", name, "picurl", picurl, "address", address, "X", X, "Y", Y);
	}
}
