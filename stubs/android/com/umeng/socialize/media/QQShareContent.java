// Stand-in for com.umeng.socialize.media.QQShareContent (Umeng social SDK).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
