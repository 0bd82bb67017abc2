// Stand-in for com.umeng.socialize.bean.SnsAccount (Umeng social SDK): a signed-in account on one
// platform.
package com.umeng.socialize.bean;

public class SnsAccount {

	private final String mPlatform;
	private final String mUsid;
	private final String mUserName;
	private final String mAccountIconUrl;

	public SnsAccount(String platform, String usid, String userName, String accountIconUrl) {
		mPlatform = platform;
		mUsid = usid;
		mUserName = userName;
		mAccountIconUrl = accountIconUrl;
	}

	public String getPlatform() {
		return mPlatform;
	}

	public String getUsid() {
		return mUsid;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getAccountIconUrl() {
		return mAccountIconUrl;
	}
}
