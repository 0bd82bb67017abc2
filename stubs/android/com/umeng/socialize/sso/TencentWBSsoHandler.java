// Stand-in for com.umeng.socialize.sso.TencentWBSsoHandler (Umeng social SDK).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
