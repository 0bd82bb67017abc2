/*
 * Lets the current user set a six-digit payment password, using a verification code sent to the
 * phone number of the current user. The get-code button requests a code and, on success, starts a
 * 60-second countdown on the button label. The submit button checks the inputs, then sends the
 * phone number, code and password. Each network call runs on a background thread that stores the
 * raw reply in res and posts a message to handler, whose arg1 selects which reply to parse on the
 * main thread. Every exit path sets result 1 with a needReload extra, which is true only after a
 * successful save.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.dao.SetChargePasswordDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChargePasswordActivity extends BaseActivity {
	SetChargePasswordDAO dao;
	/**
	 * Label text for the get-code button. It is null before any countdown and is set back to the
	 * default prompt when a countdown ends; onClick reads it to decide whether a new request is
	 * allowed.
	 */
	String countdownMessage;
	/**
	 * Raw reply body from the latest background request, written off the main thread and parsed in
	 * handler.
	 */
	String res;
	// arg1: 1 = verification code requested, 2 = countdown tick, 3 = password set result
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(res);
					// A reply without "success" throws JSONException, which is only logged here,
					// so no toast appears and no countdown starts.
					Boolean success = json.getBoolean("success");
					if (success) {
						Countdown();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Runs on the main thread, because the countdown thread must not change the button
				// itself.
				viewUtil.setButtonText(R.id.getVerCode, countdownMessage);
				break;
			case 3:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(res);
					Boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SetChargePasswordActivity.this, BoundZfbActivity.class);
						intent.putExtra("needReload", true);
						// The back paths also use result code 1, so the caller tells the outcomes
						// apart only through needReload.
						setResult(1, intent);
						finish();
					} else {
						// The server's own text is shown; if "message" is missing, the catch below
						// shows the generic failure toast instead.
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_charge_password);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.getVerCode);
		viewUtil.setViewLister(R.id.submit);
		dao = new SetChargePasswordDAO();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result is set here; super.onKeyDown still handles the back key and closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, BoundZfbActivity.class);
			intent.putExtra("needReload", false);
			setResult(1, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent(this, BoundZfbActivity.class);
			intent.putExtra("needReload", false);
			setResult(1, intent);
			finish();
			break;
		case R.id.submit:
			runSetMoneyPassword();
			break;
		case R.id.getVerCode:
			// only allowed while no countdown is running
			if (countdownMessage == null || countdownMessage.equals("获取验证码"))
				runGetVerCode();
			break;
		}
	}

	/**
	 * Posts 61 label updates: "60秒" down to "1秒", one second apart, then the default prompt, which
	 * re-enables requests in onClick.
	 */
	public void Countdown() {
		new Thread() {
			public void run() {
				for (int i = 60; i > 0; i--) {
					try {
						countdownMessage = String.format("%d秒", i);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				countdownMessage = "获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.sendToTarget();
			}
		}.start();
	}

	public void runSetMoneyPassword() {
		if (isNetworkConnected()) {
			// The loading dialog acts as a busy flag, so taps during a pending request are ignored
			// without a toast.
			if (!loading.isShowing()) {
				final String password = viewUtil.getEditViewText(R.id.editPassword);
				String repassword = viewUtil.getEditViewText(R.id.editRePassword);
				final String validcode = viewUtil.getEditViewText(R.id.editVerCode);
				// Checks run in order: password present, exactly 6 characters, equal to the
				// repeat, code present. The first failure shows its toast and nothing is sent; for
				// example "12345" stops at the length check.
				if (password != null && !password.equals("") && !password.equals("null")) {
					if (password.length() == 6) {
						if (repassword != null && password.equals(repassword)) {
							if (validcode != null && !validcode.equals("") && !validcode.equals("null")) {
								loading.show();
								new Thread() {
									public void run() {
										res = dao.setMoneyPassword(getCurrentUser().getPhone(), validcode, password);
										Message msg = handler.obtainMessage();
										msg.arg1 = 3;
										msg.sendToTarget();
									}
								}.start();
							} else {
								Toast.makeText(getApplicationContext(), "请输验证码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "密码不为6位", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void runGetVerCode() {
		if (isNetworkConnected()) {
			// The same busy guard applies here; the countdown guard is in onClick.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						res = dao.getVerCode(getCurrentUser().getPhone());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}

	}
}
