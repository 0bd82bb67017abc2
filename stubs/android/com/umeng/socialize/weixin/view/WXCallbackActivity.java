// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng social SDK, WeChat module):
// WeChat never calls back here, so the screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
