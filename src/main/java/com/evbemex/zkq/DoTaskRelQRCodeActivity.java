/*
 * Lists QR-code management entries for a task. onCreate stores the "taskid" extra as regid, hands
 * regid and the current user's id to RelQRCodeAdapter, then calls runGetManageList. That method
 * fetches on a background thread into resString and posts arg1 = 1; handler parses the reply on
 * the main thread and appends the rows to the adapter.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.adapter.RelQRCodeAdapter;
import com.evbemex.zkq.dao.DoTaskRelQRCodeDao;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.view.ResizeListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskRelQRCodeActivity extends BaseActivity {

	private RelQRCodeAdapter adapter;
	private ResizeListView list;
	private DoTaskRelQRCodeDao dao;
	private String resString;
	private String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_rel_qrcode);
		viewUtil.setViewLister(R.id.imageBack);
		list = (ResizeListView) findViewById(R.id.list);
		adapter = new RelQRCodeAdapter(this);
		list.setAdapter(adapter);
		// A null divider removes the separator lines between rows.
		list.setDivider(null);
		dao = new DoTaskRelQRCodeDao();
		regid = getIntent().getStringExtra("taskid");
		// Both adapter fields are set before any rows are loaded.
		adapter.regid = regid;
		adapter.uid = getCurrentUser().getId();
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> listtemp = JSONHelper
							.JSONArray(resString);
					adapter.addAll(listtemp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e1) {
					// Parse failures are only logged; the dialog was already dismissed above, so
					// the screen stays usable but empty.
					e1.printStackTrace();
				}
				break;
			}
		};
	};

	public void runGetManageList() {
		if (!isNetworkConnected()) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Returns while a request is still running, so rows are not appended twice.
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {
			public void run() {
				resString = dao.getManageList(getCurrentUser().getId(), regid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}
}
