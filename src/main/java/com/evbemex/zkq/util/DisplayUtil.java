/*
 * Converts dp to pixels, reads the screen size and its height-to-width ratio, and clips bitmaps to
 * rounded corners.
 */
package com.evbemex.zkq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 * */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		// Height over width: a 1080 by 1920 portrait screen gives about 1.78.
		return (float) p.y / (float) p.x;
	}

	/**
	 * 圆角图片
	 * */
	public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPixels, roundPixels, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the corners
		// stay transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
