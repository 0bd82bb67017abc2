// Stand-in for com.umeng.socialize.sso.UMQQSsoHandler (Umeng social SDK).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appKey, which the SDK's handler uses to reach QQ.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
