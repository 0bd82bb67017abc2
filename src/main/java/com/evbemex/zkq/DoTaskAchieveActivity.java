/*
 * Lets the user enter a performance figure for one task customer and submit it. onCreate fills the
 * input from the "data" extra, and runSetFetch posts the figure on a worker thread. The handler
 * reports the reply and sets needReload on success, and both exits pass needReload back to the
 * caller with result code 1.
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

import com.evbemex.zkq.dao.DoTaskAchieveDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskAchieveActivity extends BaseActivity {

	// 数据访问类
	DoTaskAchieveDAO dao;
	// 业务员id
	long uid;
	// 任务客户id
	long regid;
	// 服务器返回信息
	String resString;
	// 已录入的业绩
	String data;
	// 业绩录入
	EditText editSummary;
	// 是否需要刷新数据
	Boolean needReload;

	/**
	 * Runs on the activity's thread, so it can show toasts after the worker thread has filled
	 * resString.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// 解析json数据
					JSONObject json = JSONHelper.JSONTokener(resString);
					Boolean success = json.getBoolean("success");
					String message = json.getString("message");
					if (success) {
						Toast.makeText(getApplicationContext(), "设置成功",
								Toast.LENGTH_SHORT).show();
						// Tells the calling screen that its data changed; it stays null until a
						// submit succeeds.
						needReload = true;
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_achieve);

		// 设置监听事件
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);

		// 获取上个页面传递的信息
		Intent intent = getIntent();
		uid = intent.getLongExtra("uid", 0);
		regid = intent.getLongExtra("regid", 0);
		// 数据类
		dao = new DoTaskAchieveDAO();
		// 业绩
		editSummary = (EditText) findViewById(R.id.editSummary);
		data = intent.getStringExtra("data");
		// Values "null", "0" and the empty string count as no saved figure, so the input stays
		// empty.
		if (data != null && !data.equals("null") && !data.equals("0")
				&& !data.equals("")) {
			editSummary.setText(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(DoTaskAchieveActivity.this,
					DoTaskManageActivity.class);
			aintent.putExtra("needReload", needReload);
			// Sets the result before super handles the key, so the default back action finishes
			// with this data.
			this.setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			// Mirrors the hardware back path so both exits hand needReload back the same way.
			Intent aintent = new Intent(DoTaskAchieveActivity.this,
					DoTaskManageActivity.class);
			aintent.putExtra("needReload", needReload);
			this.setResult(1, aintent);
			finish();
			break;
		case R.id.submit:
			runSetFetch();
			break;
		default:
			break;
		}
	}

	public void runSetFetch() {
		if (isNetworkConnected()) {
			// 标识是否加载json数据时默认显示加载框
			if (!loading.isShowing()) {
				// An empty input is rejected with a toast and nothing is sent.
				if (editSummary.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填业绩",
							Toast.LENGTH_LONG).show();
				} else {
					loading.show();
					new Thread() {
						public void run() {
							// 取值
							String fetch = editSummary.getText().toString();
							String taskid = getMap().get("taskid").toString();
							String task = getMap().get("taskpointid")
									.toString();
							// 提交业绩
							resString = dao.setFetch(getCurrentUser().getId(), regid
									+ "", fetch);
							// 发消息
							Message msg = handler.obtainMessage();
							// arg1 1 is the only case the handler acts on.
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
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
