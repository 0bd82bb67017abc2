// Stand-in for com.umeng.socialize.controller.listener.SocializeListeners (Umeng social SDK).
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.exception.SocializeException;

public interface SocializeListeners {

	interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	interface FetchUserListener {
		void onStart();

		void onComplete(int status, SocializeUser user);
	}
}
