/*
 * Lets the user write or edit a task summary and submit it. When the caller passes no nonzero
 * "execid" extra, onCreate fetches the stored memo from the server; otherwise it fills the box
 * from the "summary" extra. Each request runs on a worker thread, stores the raw reply in
 * resString and posts a message to the handler. The message's arg1 (1 for fetch, 2 for submit)
 * tells the handler on the main thread how to read that reply. needReload records whether a submit
 * succeeded and is returned to the caller with result code 1 when leaving by the back key or the
 * back image.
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

import com.evbemex.zkq.dao.DoTaskSummaryDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskSummaryActivity extends BaseActivity {

	EditText editSummary;
	DoTaskSummaryDAO dao;
	String resString;
	String taskid;
	int execid;
	
	boolean needReload;//判断是否刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_summary);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);

		editSummary = (EditText) findViewById(R.id.editSummary);

		dao = new DoTaskSummaryDAO();
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		execid = intent.getIntExtra("execid", 0);
		if (execid == 0)// 第一次输入总结报告,通过任务id获得
			runGetTaskMemo();
		else {
			String summary = intent.getStringExtra("summary");
			editSummary.setText(summary);
		}
		
		// Starts false and only a submit reply with success true sets it, so leaving without a
		// successful submit tells the caller not to reload.
		needReload = false;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and the loading dialog that the worker threads must not.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:// 根据任务id获得总结内容
				loading.dismiss();
				// Drops the first and last character of the reply, e.g. a 5-character reply of abc
				// wrapped in quotes shows abc. Replies of 2 characters or fewer, or the text null,
				// leave the box unchanged.
				if (resString != null && resString.length() > 2
						&& !resString.equals("null"))
					editSummary.setText(resString.subSequence(1,
							resString.length() - 1));
				break;
			case 2:// 请求提交
				loading.dismiss();
				
				JSONObject json;
				try {
					json = JSONHelper.JSONTokener(resString);
					Boolean success = json.getBoolean("success");
					// "success" must be present. A missing key throws into the catch, which shows the
					// failure toast and leaves needReload unset.
					String message = json.optString("message");
					if(success)
					{
						Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
						needReload = true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Only sets the result here; returning super's value lets the normal back handling close the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 向上一级传递参数

			Intent aintent = new Intent(DoTaskSummaryActivity.this,
					MyTaskHasDoActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			// 向上一级传递参数

			Intent aintent = new Intent(DoTaskSummaryActivity.this,
					MyTaskHasDoActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;

		case R.id.submit:
			runSetTaskmemo();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用web api完成工作总结内容提交
	 */
	public void runSetTaskmemo() {
		if (isNetworkConnected()) {
			// While the dialog is showing a request is still in flight, so a second tap is ignored
			// rather than starting another thread.
			if (!loading.isShowing()) {
				if(editSummary.getText().toString().equals(""))
				{
					Toast.makeText(getApplicationContext(), "总结不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					loading.show();
					new Thread() {
						@Override
						public void run() {
							String memo = editSummary.getText().toString();
							// execid is sent as text, so a first summary sends "0".
							resString = dao.setTaskmemo(getCurrentUser().getId(),
									taskid, memo, execid + "");

							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();
				}
				
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * 调用web api 根据任务id获得总结报告，填充editview， 只在第一次写总结时调用
	 */
	public void runGetTaskMemo() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.getTaskMemo(getCurrentUser().getId(), taskid);

						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
