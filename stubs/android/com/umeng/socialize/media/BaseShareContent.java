// Stand-in for com.umeng.socialize.media.BaseShareContent (Umeng social SDK): what is shared to one
// platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	String mShareContent;
	String mTitle;
	String mTargetUrl;
	UMImage mShareImage;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		mShareImage = shareImage;
	}
}
