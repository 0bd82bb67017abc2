// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK): a marker icon, a drawable
// resource or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDescriptor {

	private final int mResId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		mResId = resId;
		mBitmap = bitmap;
	}

	void applyTo(ImageView view) {
		if (mBitmap != null) {
			view.setImageBitmap(mBitmap);
		} else {
			view.setImageResource(mResId);
		}
	}
}
