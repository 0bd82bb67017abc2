/*
 * Static contact page that shows its layout and closes when the back image, the only view wired to
 * onClick, is tapped.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.view.View;

/**
 * 联系我们
 */
public class ContractUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_us);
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
