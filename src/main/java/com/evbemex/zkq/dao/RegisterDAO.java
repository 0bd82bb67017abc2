/*
 * Sends the Register module's actions through Api: the career list via Api.get, and the
 * verification code and registration via Api.post.
 */
package com.evbemex.zkq.dao;

public class RegisterDAO {

	public String getCareer() {
		return Api.get("Register", "getCareer");
	}

	public String getVerCode(String phone) {
		return Api.post("Register", "getVerCode", "phone", phone);
	}

	/**
	 * The ten values go to Api.post as name/value pairs in this order; the server sees the quoted
	 * keys, not the Java parameter names.
	 */
	public String register(String username, String name, String password, String phone, String city, String career, String validcode, String invitecode, String comcode, String versionName) {
		return Api.post("Register", "register", "username", username, "name", name, "password", password, "phone", phone, "city", city, "career", career, "validcode", validcode, "invitecode", invitecode, "comcode", comcode, "versionName", versionName);
	}
}
