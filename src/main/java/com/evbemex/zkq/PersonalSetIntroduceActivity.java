/*
 * Edits the user's personal introduction, prefilled from the "data" extra, with a live character
 * count shown against 140. Submit refuses empty text, then a worker thread sends it through
 * SelfSetDAO and posts a message. The main-thread handler closes the loading dialog, shows the
 * result, and on success sets needReload and stores the field's text in data. Back, by icon or
 * key, returns needReload and data to the caller with result code 1, so only text that was sent
 * successfully travels back.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置个人介绍
 */
public class PersonalSetIntroduceActivity extends BaseActivity {
	int num = 140;// 字数
	boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_introduce);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);

		editIntroduce = (EditText) findViewById(R.id.editIntroduce);
		textNum = (TextView) findViewById(R.id.textNum);

		// 字数
		editIntroduce.addTextChangedListener(new TextWatcher() {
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
				// Counts characters of the whole text after each change, for example 30 characters
				// shows "字数:30/140字"; nothing here enforces the 140.
				int number = s.length();
				viewUtil.setTextView(R.id.textNum, "字数:" + number + "/140字");
			}
		});

		dao = new SelfSetDAO();

		// 加载数据
		data = getIntent().getStringExtra("data");
		// A missing extra and the literal text "null" both become "", so no prefill is done.
		if (data == null || data.equals("null")) {
			data = "";
		}
		if (data != null && !data.equals("")) {
			viewUtil.setTextView(R.id.editIntroduce, data);
			viewUtil.setTextView(R.id.textNum, "字数:" + data.length() + "/140字");
			try {
				// Moves the cursor to the end of the prefilled text; any exception is printed and
				// ignored.
				editIntroduce.setSelection(data.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalSetIntroduceActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			// The result must be set before super.onKeyDown finishes the activity on back, or the
			// caller gets none.
			setResult(1, it);
		}
		return super.onKeyDown(keyCode, event);
	}

	SelfSetDAO dao;
	EditText editIntroduce;
	TextView textNum;
	String resString;
	/**
	 * The last value known to be saved: the incoming extra at first, then the text of each
	 * successful submit.
	 */
	String data;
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
						// The field is read when the reply arrives, so edits made during the
						// request are taken as well.
						data = editIntroduce.getText().toString();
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
			Intent it = new Intent(PersonalSetIntroduceActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", data);
			setResult(1, it);
			finish();
		}
			break;
		case R.id.submit:
			runSetMemo();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交个人介绍
	 */
	public void runSetMemo() {
		if (isNetworkConnected()) {
			// The showing dialog marks a running request, so repeated taps do not start more
			// threads.
			if (!loading.isShowing()) {
				String introduce = viewUtil.getEditViewText(R.id.editIntroduce);
				// Empty text is refused here, but text made only of spaces passes.
				if (introduce == null || introduce.equals("")) {
					Toast.makeText(getApplicationContext(), "介绍不可为空", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// The field is read again on the worker thread, and that copy is what
							// gets sent.
							String introduce = viewUtil.getEditViewText(R.id.editIntroduce);
							resString = dao.setMemo(getCurrentUser().getId(), introduce);
							Message msg = handler.obtainMessage();
							// arg1 is 1 so the handler's case 1 handles the reply.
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
