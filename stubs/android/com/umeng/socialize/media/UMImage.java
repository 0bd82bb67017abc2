// Stand-in for com.umeng.socialize.media.UMImage (Umeng social SDK): a picture to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
