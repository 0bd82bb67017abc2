// Stand-in for com.umeng.socialize.media.QZoneShareContent (Umeng social SDK).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
