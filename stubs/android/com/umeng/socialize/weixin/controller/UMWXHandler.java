// Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler (Umeng social SDK, WeChat module).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appSecret, and setToCircle does nothing, while the SDK uses them to reach
	 * WeChat and to make the handler share to Moments.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
