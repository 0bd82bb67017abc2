/*
 * Full-screen viewer that loads the image at the "url" extra into the image view, using the
 * ImageLoader that ZKQApplication initializes. It finishes when that image is tapped.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：显示 "url" 的图片，点击关闭
 */
public class ImageDisplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display);
		// The image itself is the close target, so no back button is wired.
		viewUtil.setViewLister(R.id.image);
		String url = getIntent().getStringExtra("url");
		ImageView image = (ImageView) findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(url, image);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image:
			finish();
			break;
		default:
			break;
		}
	}
}
