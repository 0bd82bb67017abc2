/*
 * Lets the user enter or confirm a code and submit it, with the current user id, the uid from the
 * launching intent and the task ids from getMap(), through RelQrcodeDAO on a background thread.
 * The worker stores the raw response in resString and posts a message with arg1 set to 1. The
 * handler then dismisses the loading dialog, parses the JSON, shows a toast and sets needReload on
 * success. Leaving by the back key or the back image returns result code 1 carrying needReload, so
 * the caller can decide whether to refresh.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evbemex.zkq.dao.RelQrcodeDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RelQrcodeActivity extends BaseActivity {
	private RelQrcodeDAO dao;
	private String resString, data;
	private Long beeid;
	private Boolean needReload;
	private EditText editQrcode;
	/**
	 * Runs on the thread that created the activity, so the dialog and toast calls here happen off
	 * the worker thread; messages whose arg1 is not 1 are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					Boolean success = json.getBoolean("success");
					String message = json.optString("message");
					// A missing "success" key throws JSONException and lands in the catch branch,
					// while a missing "message" gives an empty toast through optString.
					if (success) {
						Toast.makeText(getApplicationContext(), "关联成功", Toast.LENGTH_SHORT).show();
						needReload = true;
					} else {
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "关联失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rel_qrcode);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		dao = new RelQrcodeDAO();
		editQrcode = (EditText) findViewById(R.id.editQrcode);
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		// Falls back to 0 when the launching intent carries no "uid" extra.
		beeid = intent.getLongExtra("uid", 0);
		// The literal texts "null" and "0" count as no code, so the field stays empty instead of
		// showing them.
		if (data != null && !data.equals("null") && !data.equals("0")&& !data.equals("")) {
			editQrcode.setText(data);
		}
		// Starts false, so leaving without a successful submit tells the caller that no reload is
		// needed.
		needReload = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, DoTaskManageActivity.class);
			intent.putExtra("needReload", needReload);
			// The result is set before super handles the back key and finishes the activity, so
			// the caller receives it.
			setResult(1, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent(this, DoTaskManageActivity.class);
			intent.putExtra("needReload", needReload);
			setResult(1, intent);
			this.finish();
			break;
		case R.id.submit:
			runDispatchQrcode();
			break;
		}
	}

	public void runDispatchQrcode() {
		if (isNetworkConnected()) {
			// While a request is in flight the dialog is showing, so another tap starts no second
			// thread.
			if (!loading.isShowing()) {
				if (editQrcode.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写关联号码", Toast.LENGTH_LONG).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							String qrcode =editQrcode.getText().toString();
							String taskid = getMap().get("taskid").toString();
							String taskpointid = getMap().get("taskpointid").toString();
							// beeid + "" sends the id as text, for example "0" when no uid extra
							// was passed.
							resString = dao.dispatchQrcode(getCurrentUser().getId(),
									beeid + "", taskid,taskpointid,qrcode);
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
