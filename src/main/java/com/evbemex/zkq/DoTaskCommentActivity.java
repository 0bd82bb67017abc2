/*
 * Shows all comments for one task. onCreate binds an adapter that holds the current user's id and
 * starts runGetEvaluate. A worker thread fetches the comments into resString, and the handler
 * parses them, copies a field on each item and appends them to the adapter. The submit button
 * opens the star-level explanation screen.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.DoTaskCommentAdapter;
import com.evbemex.zkq.dao.DoTaskCommentDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskCommentActivity extends BaseActivity {

	private ListView list;
	// 访问网络获取更多数据
	private DoTaskCommentDAO dao;
	// 任务id
	private String taskid;
	// 适配器
	private DoTaskCommentAdapter adapter;
	private String resString;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The handler runs on the activity's thread, so it may update the adapter after the
			// worker thread finishes.
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> listtemp = JSONHelper.JSONArray(resString);
					for (JSONObject item : listtemp) {
						// Copies each item's evaluate value under tempevaluate before the adapter
						// sees it. An item without evaluate throws, so no item is added and the
						// failure toast shows.
						item.put("tempevaluate", item.getString("evaluate"));
					}

					// Appends rather than replaces, so another load would add to the rows already
					// shown.
					adapter.addAll(listtemp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// arg1 2 only closes the loading dialog.
				loading.dismiss();
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_comment);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		list = (ListView) findViewById(R.id.list);

		adapter = new DoTaskCommentAdapter(this);
		adapter.uid = getCurrentUser().getId();
		list.setAdapter(adapter);
		// 获取任务id
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		// 数据处理类
		dao = new DoTaskCommentDAO();
		// 获取评论信息
		runGetEvaluate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.submit:
			Intent intent = new Intent();
			intent.setClass(DoTaskCommentActivity.this,
					DoTaskStarLevelExplainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void runGetEvaluate() {
		if (isNetworkConnected()) {
			// 标识是否加载json数据时默认显示加载框
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// 访问服务器获取评论信息
						resString = dao.getAllEvaluate(getCurrentUser().getId(),
								taskid);
						// 发消息
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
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
