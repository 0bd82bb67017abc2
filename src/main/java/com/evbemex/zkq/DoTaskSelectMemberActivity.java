/*
 * Lets the user pick members for a task and submit the choice. runGetTaskBeeList loads members
 * with arg1 = 1, marks each row with "isSelect" = false and shows a no-data image if the list is
 * empty. Selection lives in each row's JSONObject; row taps and the select-all button flip it and
 * keep isAll and the checkAll icon in step. runTaskBeeSet sends the selected "uid" values with
 * arg1 = 2; on success it sets hasMember and finishes. Every exit returns result code 1 with
 * "hasMember". Both requests share resString and the loading-dialog busy guard.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.SelectMemberAdapter;
import com.evbemex.zkq.dao.DoTaskSelectMemberDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskSelectMemberActivity extends BaseActivity {
	private ListView list;
	private SelectMemberAdapter adapter;
	private DoTaskSelectMemberDAO dao;
	private String resString;
	private ImageView checkAll;
	/**
	 * Mirrors the checkAll icon: kuang1 when every row is selected, kuang0 otherwise.
	 */
	private boolean isAll;
	private ImageView line;
	private ImageView noData;
	private String taskid;
	/**
	 * Becomes true only after a successful submit; it is reported back to the caller on every
	 * exit.
	 */
	private boolean hasMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_select_member);
		viewUtil.setButtonLister(R.id.submit);
		viewUtil.setButtonLister(R.id.selectAllButton);
		viewUtil.setViewLister(R.id.imageBack);
		checkAll = (ImageView) findViewById(R.id.checkAll);
		line = (ImageView) findViewById(R.id.line);
		noData = (ImageView) findViewById(R.id.noData);
		noData.setVisibility(View.INVISIBLE);
		isAll = false;
		// The select-all row stays hidden until a non-empty member list arrives.
		findViewById(R.id.selectAll).setVisibility(View.INVISIBLE);
		list = (ListView) findViewById(R.id.list);
		adapter = new SelectMemberAdapter(this);
		list.setAdapter(adapter);
		list.setSelector(R.color.transparency);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// getBoolean would throw if "isSelect" were absent; handler adds the key to
					// every row before they reach the adapter.
					boolean isSelect = adapter.getList().get(position)
							.getBoolean("isSelect");
					if (isSelect) {
						adapter.getList().get(position).put("isSelect", false);
					} else {
						adapter.getList().get(position).put("isSelect", true);
					}
					adapter.notifyDataSetChanged();
					// Re-checked after each tap, so deselecting one row also turns the select-all
					// state off.
					if (adapter.checkAll()) {
						checkAll.setImageResource(R.drawable.kuang1);
						isAll = true;
					} else {
						checkAll.setImageResource(R.drawable.kuang0);
						isAll = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		hasMember = false;
		dao = new DoTaskSelectMemberDAO();
		taskid = getIntent().getStringExtra("taskid");
		runGetTaskBeeList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(this, DoTaskManageSelectActivity.class);
			aintent.putExtra("hasMember", hasMember);
			// Sets the result but still returns super.onKeyDown, so the normal back handling
			// finishes the activity.
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent aintent = new Intent(this, DoTaskManageSelectActivity.class);
			aintent.putExtra("hasMember", hasMember);
			setResult(1, aintent);
			finish();
			break;
		case R.id.submit:
			runTaskBeeSet();
			break;
		case R.id.selectAllButton:
			// Toggles every row to the opposite of the current isAll. If the adapter has no list,
			// only the icon and flag change.
			if (isAll) {
				isAll = false;
				checkAll.setImageResource(R.drawable.kuang0);
				List<JSONObject> listTemp = adapter.getList();
				if (listTemp != null) {
					for (JSONObject object : listTemp) {
						try {
							object.put("isSelect", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
				}

			} else {
				isAll = true;
				checkAll.setImageResource(R.drawable.kuang1);
				List<JSONObject> listTemp = adapter.getList();
				if (listTemp != null) {
					for (JSONObject object : listTemp) {
						try {
							object.put("isSelect", true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> list = JSONHelper.JSONArray(resString);
					// A null or empty reply shows the no-data image and hides the select-all row
					// and line.
					if (list != null && list.size() > 0) {
						noData.setVisibility(View.INVISIBLE);
						findViewById(R.id.selectAll).setVisibility(
								View.VISIBLE);
						line.setVisibility(ImageView.VISIBLE);
						// Rows start unselected so the click and submit code can read "isSelect"
						// from each one.
						Iterator iter = list.iterator();
						while (iter.hasNext()) {
							JSONObject object = (JSONObject) iter.next();
							object.put("isSelect", false);
						}
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						noData.setVisibility(View.VISIBLE);
						findViewById(R.id.selectAll).setVisibility(
								View.INVISIBLE);
						line.setVisibility(ImageView.INVISIBLE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				loading.dismiss();
				try {
					// Expects an object with boolean "success"; on failure its "message" text is
					// shown as the toast.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "提交成功",
								Toast.LENGTH_SHORT).show();
						// Set before building the result so the caller learns that members now
						// exist.
						hasMember = true;
						Intent aintent = new Intent(
								DoTaskSelectMemberActivity.this,
								DoTaskManageSelectActivity.class);
						aintent.putExtra("hasMember", hasMember);
						setResult(1, aintent);
						finish();
					} else {
						String message = json.getString("message");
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

	public void runGetTaskBeeList() {
		if (!isNetworkConnected()) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {
			public void run() {
				resString = dao.getTaskBeeList(getCurrentUser().getId(), taskid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}

	public void runTaskBeeSet() {
		if (!isNetworkConnected()) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The busy check comes before collecting selections, so nothing is read while a request is
		// running.
		if (loading.isShowing())
			return;
		// Final so the worker thread can capture it. For example, rows {uid 5, selected} and {uid
		// 7, not selected} yield [5].
		final List<Long> hasSelected = new LinkedList<Long>();
		List<JSONObject> list = adapter.getList();
		for (JSONObject json : list) {
			try {
				boolean isselected = json.getBoolean("isSelect");
				// A row whose "uid" cannot be read as a long is logged and skipped.
				if (isselected)
					hasSelected.add(json.getLong("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// With nothing selected, a prompt toast is shown and no request is sent.
		if (hasSelected.size() == 0) {
			Toast.makeText(getApplicationContext(), "请关联人员", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		loading.show();
		new Thread() {
			public void run() {
				resString = dao.taskBeeSet(getCurrentUser().getId(), taskid,
						hasSelected);
				Message msg = handler.obtainMessage();
				// arg1 2 routes the reply to the submit branch of handler rather than the list
				// loader.
				msg.arg1 = 2;
				msg.sendToTarget();
			};
		}.start();
	}
}
