/*
 * Wraps an Activity so callers can set and read view text, attach click listeners and show images
 * by passing only a view resource id. Each method looks the view up again with findViewById and
 * casts it, so an id that is not found gives a NullPointerException and a view of another type
 * gives a ClassCastException. The listener stored at construction is the one the listener-less
 * overloads attach. Remote images go through the ImageLoader singleton with rounded-corner display
 * options.
 */
package com.evbemex.zkq.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ViewUtil {
	Activity activity;
	/**
	 * Shared click listener for setButtonLister(int) and setViewLister(int); it stays null when
	 * the one-argument constructor was used, so those methods then set a null listener.
	 */
	View.OnClickListener listener;

	public ViewUtil(Activity activity) {
		this.activity = activity;

	}

	public ViewUtil(Activity activity, View.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setTextView(int viwId, String string) {
		TextView tv = (TextView) activity.findViewById(viwId);
		tv.setText(string);
	}
	public void setTextViewFromHtml(int viwId, String string) {
		TextView tv = (TextView) activity.findViewById(viwId);
		// Html.fromHtml turns markup in the string into styled text, so tags are rendered rather
		// than shown literally.
		tv.setText(Html.fromHtml(string));
	}

	public String getTextViewText(int viwId) {
		TextView tv = (TextView) activity.findViewById(viwId);
		return tv.getText().toString();
	}

	public String getEditViewText(int viwId) {
		EditText et = (EditText) activity.findViewById(viwId);
		return et.getText().toString();
	}

	public void setEditViewText(int viwId, String content) {
		EditText et = (EditText) activity.findViewById(viwId);
		et.setText(content);
	}

	public void setButtonLister(int buttonId, View.OnClickListener listener) {
		Button btn = (Button) activity.findViewById(buttonId);
		btn.setOnClickListener(listener);
	}

	public void setButtonLister(int buttonId) {
		Button btn = (Button) activity.findViewById(buttonId);
		btn.setOnClickListener(listener);

	}

	public void setViewLister(int viewId) {
		View view = activity.findViewById(viewId);
		view.setOnClickListener(listener);
	}

	public void setViewLister(int viewId, View.OnClickListener listener) {
		View view = activity.findViewById(viewId);
		view.setOnClickListener(listener);
	}

	public void setButtonText(int viwId, String content) {
		Button btn = (Button) activity.findViewById(viwId);
		btn.setText(content);
	}

	public void loadImageViewByUrlForCircle(int imageViewId, String imageUrl,
			int circle) {
		ImageView iv = (ImageView) activity.findViewById(imageViewId);
		// The default_header drawable is shown while loading, on failure and for an empty URI, and
		// images are cached in memory and on disk; circle passes through DisplayUtil.dip2px to
		// become the corner radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(), circle)))
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, iv, options);
	}
	public void loadImageViewByUrlForCircle(int imageViewId, String imageUrl,
			int circle,int defaultimg) {
		ImageView iv = (ImageView) activity.findViewById(imageViewId);
		// Same as the three-argument overload, except that defaultimg replaces default_header as
		// the loading, failure and empty-URI image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(defaultimg)
				.showImageOnLoading(defaultimg)
				.showImageForEmptyUri(defaultimg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(), circle)))
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, iv, options);
	}
	public void loadImageViewByUrl(int imageViewId, String imageUrl) {
		ImageView iv = (ImageView) activity.findViewById(imageViewId);
		// Unlike the circle overloads, no placeholder images are set, and the corner radius is
		// fixed at 50 passed through DisplayUtil.dip2px.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(), 50.0F)))
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, iv, options);
	}

	public void setRadioButtonTextColor(int RadioButtonId, int color) {
		RadioButton rb = (RadioButton) activity.findViewById(RadioButtonId);
		// color is a color resource id, not an ARGB value; it is resolved through the view's
		// resources before being applied.
		rb.setTextColor(rb.getResources().getColor(color));

	}

	public void setImageViewByRes(int imageViewId, int res) {
		ImageView iv = (ImageView) activity.findViewById(imageViewId);
		iv.setImageResource(res);

	}
}
