/*
 * Shows an about screen with the installed version and sends taps on its rows to closing, an
 * update check, other screens or the phone dialer. onCreate must run first: it inflates the
 * layout, registers the tappable views and builds the UpdateManager that onClick uses for the
 * intro row.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evbemex.zkq.global.Config;
import com.evbemex.zkq.update.UpdateManager;

public class AboutActivity extends BaseActivity {

	private UpdateManager update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// Each id registered here has a matching case in onClick, so a new row needs both a
		// registration and a case.
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.relIntro);
		viewUtil.setViewLister(R.id.relPhone);
		viewUtil.setViewLister(R.id.relContUs);
		viewUtil.setViewLister(R.id.relUse);

		viewUtil.setViewLister(R.id.useragree);
		update = new UpdateManager(this, this);

		try {
			// Looks up Config.appPackage; if it is not found, textView2 keeps its layout text. A
			// versionName of 2.1 shows as V2.1.
			String versionName = this.getPackageManager().getPackageInfo(Config.appPackage, 0).versionName;
			viewUtil.setTextView(R.id.textView2, "V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;

		case R.id.relIntro:
			update.checkUpdate();
			break;
		case R.id.useragree:
        Intent i3 = new Intent();
        i3.setClass(this, AccountAgreeActivity.class);
        startActivity(i3);
        break;
		case R.id.relUse:
			Intent i2 = new Intent();
			i2.setClass(this, HowToUseActivity.class);
			startActivity(i2);
			break;
		case R.id.relContUs:
			Intent i = new Intent();
			i.setClass(this, ContractUsActivity.class);
			startActivity(i);
			break;
		case R.id.relPhone:
			// ACTION_DIAL only opens the dialer with the number filled in, and the user must place
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
			startActivity(intent);
			break;

		}
	}
}
