/*
 * Shows the user's stored Alipay and bank account details and lets the user pick one of the two
 * payment types. At creation it fetches the details through BoundCardTypeDAO on a background
 * thread, stores the response in resString and posts a message. The handler parses that response
 * and fills two text views. Tapping a row swaps the check images and updates payType. On the back
 * key or the back image, the chosen payType is returned with result code 1.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.zkq.dao.BoundCardTypeDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayTypeActivity extends BaseActivity {
	private String payType;
	private ImageView imgAlipay, imgBank;
	BoundCardTypeDAO dao;
	String resString;
	JSONObject regUserIInfo;
	/**
	 * Handles every message regardless of arg1, and dismisses the loading dialog before parsing,
	 * so a parse failure does not leave the dialog open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading.dismiss();
			try {
				regUserIInfo = JSONHelper.JSONTokener(resString);
				// Removes the literal text "null" from each value: "null" and "6222" give "
				// 6222". It also removes that text wherever it appears inside a value.
				viewUtil.setTextView(R.id.textAlipayNum, regUserIInfo.getString("alipayperson").replace("null", "")+ "   "
						+ regUserIInfo.getString("alipaycode").replace("null", ""));
				viewUtil.setTextView(R.id.textBankNum, regUserIInfo.getString("bankname").replace("null", "") + "   "+ regUserIInfo.getString("bankcode").replace("null", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_type);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.relAlipay);
		viewUtil.setViewLister(R.id.relBank);

		imgAlipay = (ImageView) findViewById(R.id.imgAlipay);
		imgBank = (ImageView) findViewById(R.id.imgBank);

		// Alipay is preselected to match the initial payType; imgBank is not set here.
		imgAlipay.setImageResource(R.drawable.check2);
		payType = "支付宝";
		dao = new BoundCardTypeDAO();

		runGetRegUserIInfo();
	}

	public void runGetRegUserIInfo() {
		if (isNetworkConnected()) {
			// Skips the fetch while the loading dialog is already showing.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.getRegUserIInfo(getCurrentUser().getId());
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, WithdrawActivity.class);
			intent.putExtra("payType", payType);
			setResult(1, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent(this, WithdrawActivity.class);
			intent.putExtra("payType", payType);
			setResult(1, intent);
			this.finish();
			break;
		case R.id.relAlipay:
			// payType and both images change together, so the checked row always matches the value
			// that is returned.
			payType = "支付宝";
			imgAlipay.setImageResource(R.drawable.check2);
			imgBank.setImageResource(R.drawable.check1);
			break;
		case R.id.relBank:
			payType = "银行卡";
			imgAlipay.setImageResource(R.drawable.check1);
			imgBank.setImageResource(R.drawable.check2);
			break;
		}
	}

}
