/*
 * Posts a cash withdrawal request with uid, type, amount and money password, all as strings.
 */
package com.evbemex.zkq.dao;

public class WithdrawDAO {

	public String postApplyCashInfo(String uid, String type, String applymoney, String moneypwd) {
		return Api.post("Withdraw", "postApplyCashInfo", "uid", uid, "type", type, "applymoney", applymoney, "moneypwd", moneypwd);
	}
}
