/*
 * Shows the current user's level and experience for two roles, read from intent extras, together
 * with their name and a rounded avatar. The second row (`lineBigbee`) is visible only when the
 * user's `getCandomanage()` is true. The back image just finishes the activity.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class RankDesActivity extends BaseActivity {
	private int beelevel;
	private int managelevel;
	private double beeexperienceValue;
	private double manageexperienceValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_des);
		viewUtil.setViewLister(R.id.imageBack);
		Intent intent=this.getIntent();
		// Missing extras default to 0, so a caller that passes nothing shows "V0" and zero
		// experience.
		beelevel=intent.getIntExtra("beelevel", 0);
		managelevel=intent.getIntExtra("managelevel", 0);
		beeexperienceValue=intent.getDoubleExtra("beeexperienceValue", 0);
		manageexperienceValue=intent.getDoubleExtra("manageexperienceValue", 0);
		viewUtil.setTextView(R.id.beeV, "V"+beelevel);
		viewUtil.setTextView(R.id.bigbeeV, "V"+managelevel);
		// Both experience values are shown through `DataFormat.formatDouble` with the "##"
		// pattern.
		viewUtil.setTextView(R.id.beeE,DataFormat.formatDouble(beeexperienceValue,"##") );
		viewUtil.setTextView(R.id.bigbeeE,DataFormat.formatDouble(manageexperienceValue,"##"));
		viewUtil.setTextView(R.id.userName, getCurrentUser().getUserName());
		// The avatar is loaded only when the URL is non-null, non-empty and not the literal text
		// "null"; otherwise `imageHeader` is left untouched.
		if(getCurrentUser().getAvatarurl()!=null&&!getCurrentUser().getAvatarurl().equals("")&&!getCurrentUser().getAvatarurl().equals("null")){
			ImageView imageHeader=(ImageView) findViewById(R.id.imageHeader);
			// `default_header` is shown while loading, on failure and for an empty URI. Images are
			// cached in memory and on disk, and the 35 dp corner radius is converted to pixels for
			// the current screen density.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_header)
			.showImageOnLoading(R.drawable.default_header)
			.showImageForEmptyUri(R.drawable.default_header)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(getApplicationContext(), 35)))
			.build();// 设置图片为圆角
			
			ImageLoader.getInstance().displayImage(getCurrentUser().getAvatarurl(), imageHeader, options);
		}
		// INVISIBLE rather than GONE keeps the row's space in the layout when it is hidden.
		if( getCurrentUser().getCandomanage() ){
			findViewById(R.id.lineBigbee).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.lineBigbee).setVisibility(View.INVISIBLE);
		}
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		}
	}
	
}
