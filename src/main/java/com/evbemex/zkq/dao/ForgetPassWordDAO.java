/*
 * Password reset in two posts: the first requests a verification code for the phone, and the
 * second sends that code with the new password.
 */
package com.evbemex.zkq.dao;

public class ForgetPassWordDAO {

	public String getVerCode(String phone) {
		return Api.post("ForgetPassWord", "getVerCode", "phone", phone);
	}

	public String forgetpassword(String validcode, String password, String phone) {
		return Api.post("ForgetPassWord", "forgetpassword", "validcode", validcode, "password", password, "phone", phone);
	}
}
