/*
 * Edits the user's display name, prefilled from the "data" extra. Submit refuses an empty name,
 * then a worker thread sends the name through SelfSetDAO and posts a message to the main-thread
 * handler. On success the handler sets needReload, keeps the name in data, sets it on the current
 * user and saves it under "user.name" with SharedPreferencesUtil, so other screens reading either
 * one see the new name. Back, by icon or key, returns needReload and data to the caller with
 * result code 1.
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

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置姓名
 */
public class PersonalSetNameActivity extends BaseActivity {
	boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_name);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);

		dao = new SelfSetDAO();

		// 加载数据
		data = getIntent().getStringExtra("data");
		// A missing extra and the literal text "null" both become "", leaving the field empty.
		if (data == null || data.equals("null")) {
			data = "";
		}
		if (data != null && !data.equals("")) {
			viewUtil.setTextView(R.id.editName, data);
		}
		// Each new screen starts with needReload false, so the caller reloads only after a
		// successful submit here.
		needReload = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalSetNameActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			// The result is set before super.onKeyDown finishes the activity on back, so it
			// reaches the caller.
			setResult(1, it);
		}
		return super.onKeyDown(keyCode, event);
	}

	SelfSetDAO dao;
	String resString;
	String data;
	EditText editSchool;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// The dialog is closed first, so a reply that fails to parse still frees the
				// screen for another submit.
				loading.dismiss();
				JSONObject json;
				try {
					json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						needReload = true;
						// The name is read from the field when the reply arrives, then copied to
						// the current user and saved.
						data = viewUtil.getEditViewText(R.id.editName);
						getCurrentUser().setName(data);
						SharedPreferencesUtil.saveValue(PersonalSetNameActivity.this, "user.name", data);
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse failure is only printed; no toast is shown in this case.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack: {
			Intent it = new Intent(PersonalSetNameActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			setResult(1, it);
			finish();
		}
			break;
		case R.id.submit:
			runSetName();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交姓名
	 */
	public void runSetName() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				String name = viewUtil.getEditViewText(R.id.editName);
				// The empty check uses the text read here; the thread below reads the field again.
				if (name == null || name.equals("")) {
					Toast.makeText(getApplicationContext(), "姓名不可为空", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							String name = viewUtil.getEditViewText(R.id.editName);
							// The current user's id comes from BaseActivity at the moment the
							// thread runs.
							resString = dao.setName(getCurrentUser().getId(), name);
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
