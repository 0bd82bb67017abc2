/*
 * Lets the user edit their school and hands the saved value back to the screen that opened it. The
 * field starts from the "data" intent extra. On submit, a non-empty value is sent from a worker
 * thread, and the reply is passed to `handler` on the main thread. On success, `handler` sets
 * `needReload` and updates `data`. The back button and the back key both return result code 1 with
 * `needReload` and `data`, so the caller learns whether to refresh and what the current school is.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSetSchoolActivity extends BaseActivity {
	/**
	 * Last school value known to the screen, taken from the intent and replaced only after a
	 * successful submit; it is what gets returned to the caller.
	 */
	String data;
	/**
	 * Server reply written by the worker thread in `runSetSchool` and read by `handler` once the
	 * arg1 = 1 message arrives.
	 */
	String resString;
	EditText editSchool;
	SelfSetDAO dao;
	/**
	 * Becomes true only after a successful submit; it stays false if the user leaves without
	 * saving.
	 */
	boolean needReload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_school);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		dao = new SelfSetDAO();
		data=getIntent().getStringExtra("data");
		// The literal text "null" is treated as no school, so the field is not filled with that
		// word.
		if("null".equals(data))data="";
		if(data!=null&&!data.equals("")){
			viewUtil.setTextView(R.id.editSchool, data);
		}
	}
	/**
	 * The result is set before `super.onKeyDown`, so the default back handling that finishes the
	 * activity delivers it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	Intent resultIntent = new Intent(this, SelfSetActivity.class);
			resultIntent.putExtra("needReload", needReload);
			resultIntent.putExtra("data", data);
			setResult(1, resultIntent);
	    }
	    return super.onKeyDown(keyCode, event);
	 }
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.imageBack:
			Intent resultIntent = new Intent(this, SelfSetActivity.class);
			resultIntent.putExtra("needReload", needReload);
			resultIntent.putExtra("data", data);
			setResult(1, resultIntent);
			finish();
			break;
		case R.id.submit:
			runSetSchool();
			break;
		}
	}
	/**
	 * The `loading.isShowing()` check stops a second request from starting while one is in flight;
	 * an empty field is rejected before any network call.
	 */
	public void runSetSchool() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				String school=viewUtil.getEditViewText(R.id.editSchool);
				if(school==null||school.equals("")){
					Toast.makeText(getApplicationContext(), "学校不可为空", Toast.LENGTH_SHORT).show();
					return;
				}
				loading.show();
				new Thread() {
					@Override
					public void run() {
						String school=viewUtil.getEditViewText(R.id.editSchool);
						resString = dao.setSchool(getCurrentUser().getId(),school);
						// arg1 = 1 routes the message to the single case in `handler`.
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
	/**
	 * Created as a field initializer while the activity is being built on the main thread, so
	 * `handleMessage` runs on that thread and may touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
						loading.dismiss();
						try {
							// If parsing fails, the error is only printed; the dialog has already
							// been dismissed and `data` is left as it was.
							JSONObject json=JSONHelper.JSONTokener(resString);
							Boolean flag = json.getBoolean("success");
							if (flag) {
								Toast.makeText(
										getApplicationContext(), "提交成功",
										Toast.LENGTH_SHORT).show();
								needReload=true;
								// `data` is refreshed from the field only on success, so going
								// back afterwards reports the text that was saved.
								data=viewUtil.getEditViewText(R.id.editSchool);
							} else {
								String message = json.getString("message");
								Toast.makeText(
										getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				break;
			}
		}
	};
}
