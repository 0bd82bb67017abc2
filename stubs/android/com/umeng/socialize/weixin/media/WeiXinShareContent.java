// Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent (Umeng social SDK, WeChat module).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {

	String mAppWebSite;

	public void setAppWebSite(String appWebSite) {
		mAppWebSite = appWebSite;
	}
}
