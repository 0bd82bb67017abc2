/*
 * Static page explaining star levels; it shows its layout and closes when the back image, the only
 * view registered for clicks, is tapped.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.view.View;

/**
 * 星级说明
 */
public class DoTaskStarLevelExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_star_level_explain);
		viewUtil.setViewLister(R.id.imageBack);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		default:
			break;
		}
	}
}
