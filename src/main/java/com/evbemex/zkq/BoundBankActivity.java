/*
 * Edits the user's bank card details (bank name, card number, holder) and saves them to the
 * server, then hands the saved values back to the screen that opened it. Prefilled values come
 * from a JSON string extra named data. Submit checks that all three fields are filled and runs the
 * save on a worker thread. On success the handler sets needReload and records the saved values.
 * Both the back key and the back image put needReload and the three values into a result with code
 * 1, so the caller copies the values only when a save succeeded.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.dao.MyEarningsDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundBankActivity extends BaseActivity{

	private MyEarningsDAO dao;
	/**
	 * JSON text of the user's current details, used only to prefill the edit fields.
	 */
	String data;
	private String resString;
	/**
	 * Becomes true only after a successful save; tells the caller whether the returned bank fields
	 * are new.
	 */
	private boolean needReload;

	/**
	 * Values as last saved, copied from the edit fields on success; null until then, and returned
	 * to the caller on back.
	 */
	private String bankname;
	private String bankcode;
	private String bankperson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_bank);
		
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		
		dao = new MyEarningsDAO();
		
		needReload = false;
		
		data = getIntent().getStringExtra("data");
		// With no extra, or an empty string, the fields stay blank.
		if (data != null && !data.equals("")) {
			try {
				JSONObject json = JSONHelper.JSONTokener(data);
				if (json != null) {
					viewUtil.setEditViewText(R.id.editBank,
							json.getString("bankname").replace("null", ""));
					viewUtil.setEditViewText(R.id.editWho,
							json.getString("bankperson").replace("null", ""));
					viewUtil.setEditViewText(R.id.editNum,
							json.getString("bankcode").replace("null", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 监控系统返回键，返回前设置结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super handles the key and finishes the activity, so the caller
		// receives it on a back press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, BoundCardTypeActivity.class);
			intent.putExtra("needReload", needReload);
			intent.putExtra("bankname", bankname);
			intent.putExtra("bankcode", bankcode);
			intent.putExtra("bankperson", bankperson);
			setResult(1, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			 {
				Intent intent = new Intent(this, BoundCardTypeActivity.class);
				intent.putExtra("needReload", needReload);
				intent.putExtra("bankname", bankname);
				intent.putExtra("bankcode", bankcode);
				intent.putExtra("bankperson", bankperson);
				setResult(1, intent);

				finish();
			}
			break;
		case R.id.submit:
			 {
				runChangeBankCardInfo();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:// 修改持卡人信息
				loading.dismiss();
				try {
					// A reply that throws JSONException is only logged; the dialog is already
					// dismissed, so the user can submit again.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "绑定成功",
								Toast.LENGTH_SHORT).show();
						needReload = true;
						
						// Copies what is on screen now into the fields returned on back.
						bankname = viewUtil.getEditViewText(R.id.editBank);
						bankcode = viewUtil.getEditViewText(R.id.editNum);
						bankperson = viewUtil.getEditViewText(R.id.editWho);
					} else {
						Toast.makeText(getApplicationContext(), "绑定失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 修改持卡人信息
	 * */
	public void runChangeBankCardInfo() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				// These locals shadow the fields, so the worker thread sends the values read at
				// tap time, while the fields themselves change only on a successful reply.
				final String bankname = viewUtil.getEditViewText(R.id.editBank);
				final String bankcode = viewUtil.getEditViewText(R.id.editNum);
				final String bankperson = viewUtil
						.getEditViewText(R.id.editWho);

				// Collects one line per empty field, in the order card number, bank, holder; with
				// number and holder empty, the toast reads 银行卡号必填, then 持卡人必填 on the next line.
				String suggest = "";
				if (bankcode == null || bankcode.equals("")) {
					if (suggest.equals("")) {
						suggest = suggest + "银行卡号必填";
					} else {
						suggest = suggest + "\n" + "银行卡号必填";
					}
				}
				if (bankname == null || bankname.equals("")) {
					if (suggest.equals("")) {
						suggest = suggest + "开户行必填";
					} else {
						suggest = suggest + "\n" + "开户行必填";
					}
				}
				if (bankperson == null || bankperson.equals("")) {
					if (suggest.equals("")) {
						suggest = suggest + "持卡人必填";
					} else {
						suggest = suggest + "\n" + "持卡人必填";
					}
				}
				// Any text here means at least one field is empty, so nothing is sent and no
				// dialog is shown.
				if (!suggest.equals("")) {
					Toast.makeText(getApplicationContext(), suggest, Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							resString = dao.changeBankCardInfo(getCurrentUser()
									.getId(), bankcode, bankname,bankperson);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
