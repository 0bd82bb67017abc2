// Stand-in for com.umeng.socialize.sso.QZoneSsoHandler (Umeng social SDK).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * Ignores appId and appKey, which the SDK's handler uses to reach QQ and Qzone.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
