// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng social SDK): the sign-in platforms the app
// uses, each named as its SnsAccount.getPlatform() names it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three platforms, where the SDK's enum has many more, such as QZONE and WEIXIN_CIRCLE.
	 */
	WEIXIN("wxsession"), QQ("qq"), SINA("sina");

	private final String mName;

	SHARE_MEDIA(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
