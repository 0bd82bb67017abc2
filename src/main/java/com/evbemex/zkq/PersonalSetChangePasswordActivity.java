/*
 * Lets the signed-in user change the password. Submit checks that the new and confirm fields match
 * and are not empty, then a worker thread sends the old and new password through SelfSetDAO, keeps
 * the raw reply in resString and posts a message. The handler runs on the main thread, hides the
 * loading dialog and shows a toast: a success text, the server's message, or a failure text when
 * the reply cannot be parsed. The loading dialog also acts as a busy flag between the button and
 * the worker thread.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PersonalSetChangePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_set_change_password);

		// Both views send their clicks to onClick below.
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.imageBack);// 返回图标

		dao = new SelfSetDAO();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.submit:
			runChangePassword();
			break;
		default:
			break;
		}
	}

	SelfSetDAO dao;
	String resString;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loading.dismiss();
			JSONObject json;
			try {
				json = JSONHelper.JSONTokener(resString);
				// A reply without a boolean "success" key throws JSONException and ends in the
				// failure toast.
				boolean success = json.getBoolean("success");
				if (success) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					String message = json.getString("message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 修改密码
	 */
	public void runChangePassword() {
		if (isNetworkConnected()) {
			// A second tap while the dialog is showing does nothing, so only one request is in
			// flight at a time.
			if (!loading.isShowing()) {
				String newPassword = viewUtil.getEditViewText(R.id.newPassword);
				String rePassword = viewUtil.getEditViewText(R.id.rePassword);

				if (!rePassword.equals(newPassword)) {
					Toast.makeText(getApplicationContext(), "确认密码不一致", Toast.LENGTH_SHORT).show();
				} else if (rePassword == null || rePassword.equals("")) {
					Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// The fields are read again when the thread runs, and the new password
							// is passed both as new and as confirm value.
							String password = viewUtil.getEditViewText(R.id.oldPassword);
							String newPassword = viewUtil.getEditViewText(R.id.newPassword);
							resString = dao.changePassword(getCurrentUser().getId(), password, newPassword, newPassword);
							// The handler was created on the main thread, so its handleMessage
							// runs there and may touch views and toasts.
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
