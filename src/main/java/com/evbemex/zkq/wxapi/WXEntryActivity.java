/*
 * Subclasses WXCallbackActivity without adding any members, so it behaves exactly as that class.
 */
package com.evbemex.zkq.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
