/*
 * Reads a registration's list and dispatches or cancels a QR code index for one member. Dispatch
 * and cancel take identical parameters and differ only in the server method.
 */
package com.evbemex.zkq.dao;

public class DoTaskRelQRCodeDao {

	public String getManageList(String uid, String regid) {
		return Api.get("DoTaskRelQRCode", "getManageList", "uid", uid, "regid", regid);
	}

	public String dispatchQrcode(String uid, String beeid, String regid, String qrcodeindex) {
		return Api.post("DoTaskRelQRCode", "dispatchQrcode", "uid", uid, "beeid", beeid, "regid", regid, "qrcodeindex", qrcodeindex);
	}

	public String cancelQrcode(String uid, String beeid, String regid, String qrcodeindex) {
		return Api.post("DoTaskRelQRCode", "cancelQrcode", "uid", uid, "beeid", beeid, "regid", regid, "qrcodeindex", qrcodeindex);
	}
}
