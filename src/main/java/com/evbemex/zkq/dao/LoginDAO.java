/*
 * Posts a login either by username and password, along with the app's version name, or by a
 * third-party platform's user id, name, icon URL and platform.
 */
package com.evbemex.zkq.dao;

public class LoginDAO {

	public String Login(String username, String password, String versionName) {
		return Api.post("Login", "Login", "username", username, "password", password, "versionName", versionName);
	}

	public String LoginForThirdPlatform(String usid, String userName, String iconUrl, String platform) {
		return Api.post("Login", "LoginForThirdPlatform", "usid", usid, "userName", userName, "iconUrl", iconUrl, "platform", platform);
	}
}
