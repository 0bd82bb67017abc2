// Stand-in for com.umeng.socialize.bean.SocializeConfig (Umeng social SDK). The stand-in signs in
// without starting any SSO activity, so no request code belongs to a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
