/*
 * Reads and updates one user's profile through the SelfSet actions, always keyed by uid.
 * getPersonInfo uses Api.get, while every setter and the password and avatar calls use Api.post.
 * Each method returns Api's string as is, so any parsing happens in the caller.
 */
package com.evbemex.zkq.dao;

public class SelfSetDAO {

	public String getPersonInfo(String uid) {
		return Api.get("SelfSet", "getPersonInfo", "uid", uid);
	}

	public String setName(String uid, String name) {
		return Api.post("SelfSet", "setName", "uid", uid, "name", name);
	}

	public String setHobby(String uid, String hobby) {
		return Api.post("SelfSet", "setHobby", "uid", uid, "hobby", hobby);
	}

	public String setSchool(String uid, String school) {
		return Api.post("SelfSet", "setSchool", "uid", uid, "school", school);
	}

	public String setMemo(String uid, String memo) {
		return Api.post("SelfSet", "setMemo", "uid", uid, "memo", memo);
	}

	public String setFreeTime(String uid, String freetime) {
		return Api.post("SelfSet", "setFreeTime", "uid", uid, "freetime", freetime);
	}

	/**
	 * All three password strings go to the server; nothing here compares newpassword with
	 * confirmpassword.
	 */
	public String changePassword(String uid, String oldpassword, String newpassword, String confirmpassword) {
		return Api.post("SelfSet", "changePassword", "uid", uid, "oldpassword", oldpassword, "newpassword", newpassword, "confirmpassword", confirmpassword);
	}

	/**
	 * Sends only the avatarurl string, no image data.
	 */
	public String postHeadPic(String uid, String avatarurl) {
		return Api.post("SelfSet", "postHeadPic", "uid", uid, "avatarurl", avatarurl);
	}
}
