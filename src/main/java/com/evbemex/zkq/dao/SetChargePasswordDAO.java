/*
 * Posts the two calls for a money password: one requests a code for a phone, the other sends
 * phone, validcode and the new password.
 */
package com.evbemex.zkq.dao;

public class SetChargePasswordDAO {

	public String getVerCode(String phone) {
		return Api.post("SetChargePassword", "getVerCode", "phone", phone);
	}

	public String setMoneyPassword(String phone, String validcode, String password) {
		return Api.post("SetChargePassword", "setMoneyPassword", "phone", phone, "validcode", validcode, "password", password);
	}
}
