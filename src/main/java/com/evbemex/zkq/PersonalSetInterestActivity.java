/*
 * Edits the user's hobby text, prefilled from the "data" extra, with a live character count shown
 * against 140. Submit checks the text is not empty, then a worker thread sends it through
 * SelfSetDAO and posts a message. The main-thread handler dismisses the loading dialog, reports
 * the reply, and on success sets needReload and copies the field's text into data. Back, by icon
 * or key, returns needReload and data to the caller with result code 1, so unsubmitted edits are
 * not passed back.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置兴趣爱好
 */
public class PersonalSetInterestActivity extends BaseActivity {
	int num = 140;// 字数
	EditText editHobby;
	boolean needReload;

	String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_set_interest);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		dao = new SelfSetDAO();

		// 加载数据
		data = getIntent().getStringExtra("data");
		editHobby = (EditText) findViewById(R.id.editHobby);
		// A missing extra and the literal text "null" both become "", which leaves the field
		// empty.
		if (data == null || data.equals("null")) {
			data = "";
		}
		if (data != null && !data.equals("")) {
			viewUtil.setTextView(R.id.editHobby, data);
			// A prefilled hobby of 12 characters shows "字数:12/140字".
			viewUtil.setTextView(R.id.textNum, "字数:" + data.length() + "/140字");
			try {
				// Puts the cursor after the prefilled text; any exception is printed and ignored.
				editHobby.setSelection(data.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 字数
		editHobby.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				viewUtil.setTextView(R.id.textNum, "字数:" + number + "/140字");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalSetInterestActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			setResult(1, it);
		}
		// The result is set before super.onKeyDown finishes the activity on back, so the caller
		// receives it.
		return super.onKeyDown(keyCode, event);
	}

	SelfSetDAO dao;
	String resString;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				JSONObject json;
				try {
					json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						needReload = true;
						// data takes the field's text at the time the reply arrives.
						data = viewUtil.getEditViewText(R.id.editHobby);
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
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
			Intent it = new Intent(PersonalSetInterestActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			setResult(1, it);
			finish();
		}
			break;
		case R.id.submit:
			runSetHobby();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	public void runSetHobby() {
		if (isNetworkConnected()) {
			// Taps during a running request are ignored while the dialog shows.
			if (!loading.isShowing()) {
				String hobby = viewUtil.getEditViewText(R.id.editHobby);
				if (hobby == null || hobby.equals("")) {
					Toast.makeText(getApplicationContext(), "爱好不可为空", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// The text is read again on the worker thread rather than passed in
							// from the check above.
							String hobby = viewUtil.getEditViewText(R.id.editHobby);
							resString = dao.setHobby(getCurrentUser().getId(), hobby);
							// arg1 is 1 to match the handler's only handled case; other values are
							// ignored there.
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
