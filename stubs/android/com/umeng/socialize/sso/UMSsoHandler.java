// Stand-in for com.umeng.socialize.sso.UMSsoHandler (Umeng social SDK): a platform's sign-in handler.
// The stand-in service needs no handler registered and starts no SSO activity, so both do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
