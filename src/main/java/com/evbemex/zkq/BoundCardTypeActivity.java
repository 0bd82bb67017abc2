/*
 * Lists the user's Alipay and bank card details and opens an editor for either. On create it
 * fetches the registered user info on a worker thread; the handler parses the reply into
 * regUserIInfo and fills both summary lines. Each editor is started for a result with request code
 * 1 (Alipay) or 2 (bank) and prefilled from regUserIInfo. When an editor returns needReload true,
 * its returned fields are written into regUserIInfo and the matching line is redrawn. Returned
 * values are applied only once the info has loaded.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.dao.BoundCardTypeDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundCardTypeActivity extends BaseActivity{
	
	BoundCardTypeDAO dao;
	String resString;
	/**
	 * Parsed user info: null until the first reply is handled, then updated in place from editor
	 * results.
	 */
	JSONObject regUserIInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_card_type);
		
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.typeZfb);
		viewUtil.setViewLister(R.id.typeBank);
		
		dao = new BoundCardTypeDAO();
		
		runGetRegUserIInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.typeZfb:{
			Intent intent = new Intent();
			intent.setClass(BoundCardTypeActivity.this, BoundZfbActivity.class);
			// Passes the current details as JSON text so the editor starts prefilled; before they
			// have loaded no data is passed and the editor fetches them itself.
			intent.putExtra("data", regUserIInfo == null ? null : regUserIInfo.toString());
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.typeBank:{
			Intent intent = new Intent();
			intent.setClass(BoundCardTypeActivity.this, BoundBankActivity.class);
			intent.putExtra("data", regUserIInfo == null ? null : regUserIInfo.toString());
			startActivityForResult(intent, 2);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the Alipay editor and 2 the bank editor, as set in onClick; resultCode
		// is not checked.
		switch (requestCode) {
		case 1:
			// Android passes null here when the editor finishes without setting a result.
			if(data != null){
				Boolean needReload = 
						data.getBooleanExtra("needReload", false);
				// Only a successful save in the editor sets this; otherwise the shown values stay.
				if(needReload){
					try {
						if (regUserIInfo != null) {
							String alipaycode = data
									.getStringExtra("alipaycode");
							String alipayperson = data.getStringExtra("alipayperson");
							
							regUserIInfo.put("alipaycode", alipaycode);
							regUserIInfo.put("alipayperson", alipayperson);
							
							viewUtil.setTextView(
									R.id.textView2,
									regUserIInfo.getString("alipayperson")
											+ "   "
											+ regUserIInfo
													.getString("alipaycode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 2:
			if(data != null){
				Boolean needReload = 
						data.getBooleanExtra("needReload", false);
				if(needReload){
					try {
						if (regUserIInfo != null) {
							String bankname = data.getStringExtra("bankname");
							String bankcode = data.getStringExtra("bankcode");
							String bankperson = data.getStringExtra("bankperson");
							
							// Writing the returned values into regUserIInfo keeps the data passed
							// to the next editor in step with what was saved.
							regUserIInfo.put("bankcode", bankcode);
							regUserIInfo.put("bankname", bankname);
							regUserIInfo.put("bankperson", bankperson);
							
							viewUtil.setTextView(
									R.id.textView3,
									regUserIInfo.getString("bankname")
											+ "   "
											+ regUserIInfo
													.getString("bankcode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	Handler	 handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler receives only the message posted by runGetRegUserIInfo, so arg1 is not
			// checked.
			loading.dismiss();
			try {
				// Replaces regUserIInfo with the fresh reply; a missing field throws
				// JSONException, which is only logged, and the lines after it stay unfilled.
				regUserIInfo = JSONHelper.JSONTokener(resString);
				// Each line shows holder or bank name, three spaces, then the account; the text
				// null is stripped so fields the server left empty show blank.
				viewUtil.setTextView(R.id.textView2,
						regUserIInfo.getString("alipayperson")
								.replace("null", "")
								+ "   "
								+ regUserIInfo.getString("alipaycode")
										.replace("null", ""));
				viewUtil.setTextView(R.id.textView3,
						regUserIInfo.getString("bankname").replace("null", "")
								+ "   "
								+ regUserIInfo.getString("bankcode").replace(
										"null", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 查询用户信息
	 */
	public void runGetRegUserIInfo() {
		if (isNetworkConnected()) {
			// The dialog acts as a busy flag, so a second fetch is not started while one is
			// running.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
							@Override
							public void run() {
								resString = dao.getRegUserIInfo(getCurrentUser()
										.getId());
								Message msg = handler.obtainMessage();
								msg.arg1 = 1;
								msg.sendToTarget();
							}
						}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

}
