// Stand-in for com.umeng.socialize.sso.SinaSsoHandler (Umeng social SDK).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
