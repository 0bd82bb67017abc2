/*
 * Reads a page of the user's cash records, and posts either new bank card details or new
 * alipaycode and alipayperson values.
 */
package com.evbemex.zkq.dao;

public class MyEarningsDAO {

	public String getUserCashRecordList(String uid, String index, String pageSize) {
		// index and pageSize are strings, so the caller chooses the page numbering.
		return Api.get("MyEarnings", "getUserCashRecordList", "uid", uid, "index", index, "pageSize", pageSize);
	}

	public String changeBankCardInfo(String uid, String bankcode, String bankname, String bankperson) {
		return Api.post("MyEarnings", "changeBankCardInfo", "uid", uid, "bankcode", bankcode, "bankname", bankname, "bankperson", bankperson);
	}

	public String changeAlipayInfo(String uid, String alipaycode, String alipayperson) {
		return Api.post("MyEarnings", "changeAlipayInfo", "uid", uid, "alipaycode", alipaycode, "alipayperson", alipayperson);
	}
}
