// Stand-in for com.umeng.socialize.media.TencentWbShareContent (Umeng social SDK).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
