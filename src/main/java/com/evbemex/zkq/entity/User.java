/*
 * Holds the current user's profile fields with plain getters and setters; ZKQService reads getId
 * from it.
 */
package com.evbemex.zkq.entity;

/**
 * 用户
 * */
public class User {
	private String id;
	private String userName;
	private String phone;
	private String invitecode;
	private String name;
	private String city;
	private String sex;
	private String avatarurl;
	/**
	 * Boxed Boolean, so it stays null until setCandomanage is called; unboxing the result of
	 * getCandomanage before then throws a NullPointerException.
	 */
	private Boolean candomanage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getInvitecode() {
		return invitecode;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public Boolean getCandomanage() {
		return candomanage;
	}

	/**
	 * Takes a primitive, so once the field is set it holds true or false and can never return to
	 * null.
	 */
	public void setCandomanage(boolean candomanage) {
		this.candomanage = candomanage;
	}
}
