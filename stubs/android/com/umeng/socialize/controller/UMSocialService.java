// Stand-in for com.umeng.socialize.controller.UMSocialService (Umeng social SDK; WeChat, QQ and Sina
// can't be reached here). Sign-in completes with the account the run gives in the system properties
// zkq.social.usid / zkq.social.name / zkq.social.icon and is cancelled when no usid is given; sharing
// succeeds for the content it is given. Callbacks come on the main looper.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SocializeConfig mConfig = new SocializeConfig();
	/** The platforms signed in through doOauthVerify. */
	private final List<SHARE_MEDIA> mVerified = new ArrayList<SHARE_MEDIA>();
	private final List<BaseShareContent> mShareMedia = new ArrayList<BaseShareContent>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				String usid = System.getProperty("zkq.social.usid");
				if (usid == null || usid.equals("")) {
					listener.onCancel(platform);
					return;
				}
				if (!mVerified.contains(platform)) {
					mVerified.add(platform);
				}
				Bundle value = new Bundle();
				value.putString("uid", usid);
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * Always reports 200 without asking a server: one account per platform verified by this
	 * service, all sharing the usid, name and icon properties, none when no usid is set.
	 */
	public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				SocializeUser user = new SocializeUser();
				String usid = System.getProperty("zkq.social.usid");
				if (usid != null && !usid.equals("")) {
					for (SHARE_MEDIA platform : mVerified) {
						user.mAccounts.add(new SnsAccount(platform.toString(), usid,
								System.getProperty("zkq.social.name"), System.getProperty("zkq.social.icon")));
					}
				}
				listener.onComplete(200, user);
			}
		});
	}

	public void setShareMedia(BaseShareContent content) {
		mShareMedia.add(content);
	}

	/**
	 * Shows no share board and ignores forceLogin; a toast only tells whether setShareMedia was
	 * called.
	 */
	public void openShare(final Activity activity, boolean forceLogin) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, mShareMedia.isEmpty() ? "分享失败" : "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
