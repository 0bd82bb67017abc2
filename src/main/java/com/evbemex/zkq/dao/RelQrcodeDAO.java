/*
 * Posts a qrcode with uid, beeid, taskid and taskpointid to the RelQrcode dispatchQrcode action.
 */
package com.evbemex.zkq.dao;

public class RelQrcodeDAO {

	public String dispatchQrcode(String uid, String beeid, String taskid, String taskpointid, String qrcode) {
		return Api.post("RelQrcode", "dispatchQrcode", "uid", uid, "beeid", beeid, "taskid", taskid, "taskpointid", taskpointid, "qrcode", qrcode);
	}
}
