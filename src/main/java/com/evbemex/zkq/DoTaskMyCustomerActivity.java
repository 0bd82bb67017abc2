/*
 * Lists the current user's customers for one task, in one of two kinds chosen by the cusType
 * extra. onCreate turns that extra into a code and a title, hands the code to the adapter and
 * starts runGetMyCustomer. Its worker thread fetches the list, and the handler replaces the
 * adapter's rows. A child screen returning needReload triggers the same load again.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.MyCusomerAdapter;
import com.evbemex.zkq.dao.MyCustomerDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskMyCustomerActivity extends BaseActivity {
	private ListView list;
	private MyCusomerAdapter adapter;
	private MyCustomerDAO dao;
	private String taskid, res;
	private String cusType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_customer);
		viewUtil.setViewLister(R.id.imageBack);
		Intent i = getIntent();
		taskid = i.getStringExtra("taskid");
		cusType = i.getStringExtra("cusType");
		// Only the exact value "留电" selects code "1"; a missing or any other value falls back to
		// code "2".
		if (cusType != null && cusType.equals("留电")) {
			viewUtil.setTextView(R.id.textView1, "客户留电");
			cusType = "1";
		} else {
			viewUtil.setTextView(R.id.textView1, "客户拉访问");
			cusType = "2";
		}

		list = (ListView) findViewById(R.id.list);
		adapter = new MyCusomerAdapter(this);
		adapter.cusType = cusType;
		list.setAdapter(adapter);
		dao = new MyCustomerDAO();
		runGetMyCustomer();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			boolean needReload = data.getBooleanExtra("needReload", false);
			if (needReload) {// 如果需要刷新,则从新加载数据
				runGetMyCustomer();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		}
	}

	public void runGetMyCustomer() {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// While a request is in flight the dialog stays showing, so a call made then is ignored.
		if (!loading.isShowing()) {
			loading.show();
			new Thread() {
				@Override
				public void run() {
					String uid = getCurrentUser().getId();
					// res is shared with the handler; the message sent next carries no data of its
					// own.
					res = dao.getMyCustomer(uid, cusType, taskid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// The list is cleared after parsing, so a parse failure keeps the shown list.
					List<JSONObject> templist = JSONHelper.JSONArray(res);
					adapter.clear();
					adapter.addAll(templist);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
