/*
 * Loads a task's team members from the server and lists them in a ManageTeamAdapter. onCreate
 * resolves the task id, then runGetManageList fetches on a worker thread and stores the reply in
 * resString. It then posts a message whose arg1 of 1 tells the handler, on the main thread, to
 * dismiss the loading dialog and append the parsed rows.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.ManageTeamAdapter;
import com.evbemex.zkq.dao.DoTaskManageDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队业绩：一个任务的团队成员，每行可在原处编辑并保存（ManageTeamAdapter）
 */
public class DoTaskManageActivity extends BaseActivity {

	private ListView list;
	private ManageTeamAdapter adapter;
	private DoTaskManageDAO dao;
	/**
	 * Written by the worker thread and read by the handler once the message arrives.
	 */
	private String resString;
	private String taskid;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// If JSONHelper throws JSONException, the rows stay as they were, with the
					// dialog already dismissed.
					List<JSONObject> listtemp = JSONHelper.JSONArray(resString);
					adapter.addAll(listtemp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_manage);
		viewUtil.setViewLister(R.id.imageBack);
		list = (ListView) findViewById(R.id.list);
		adapter = new ManageTeamAdapter(this);
		// The adapter sends uid with every save.
		adapter.uid = getCurrentUser().getId();
		list.setAdapter(adapter);
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		// DoTaskManageSelectActivity passes only "type" and keeps the task id in the app-wide map.
		// Opened from the personal page there is neither, and the whole team is asked for.
		if (taskid == null && intent.hasExtra("type") && getMap().get("taskid") != null) {
			taskid = getMap().get("taskid").toString();
		}
		dao = new DoTaskManageDAO();
		runGetManageList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		default:
			break;
		}
	}

	public void runGetManageList() {
		if (!isNetworkConnected()) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The showing dialog marks a fetch in progress, so a second call returns without fetching.
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {
			public void run() {
				resString = dao.getManageList(getCurrentUser().getId(), taskid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}
}
