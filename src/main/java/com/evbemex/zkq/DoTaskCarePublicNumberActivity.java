/*
 * Shows one task's name and icon and its customer counts. onCreate stores the taskid, name and url
 * extras with mapPut and starts runGetTaskCustomerNum. A worker thread fetches the counts and a
 * customer list for the task. The handler then writes the counts into three text views.
 */
package com.evbemex.zkq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class DoTaskCarePublicNumberActivity extends BaseActivity {

	private ListView list;
	private DoTaskDAO dao;
	private ImageView imgAim;
	private ImageView imgLD;
	private ImageView imgLF;
	private ImageView imgQrCode;
	private String resStatic;
	private String resList;
	private RelativeLayout relAdd;
	private String taskid;
	private String name;
	private String url;
	private String type;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resStatic);
					// A null parse result leaves the labels as they are.
					if (json != null) {

						// numt goes to the LF label and numo to the LD label as given by the
						// server.
						viewUtil.setTextView(R.id.textLF, json.getString("numt"));
						viewUtil.setTextView(R.id.textLD, json.getString("numo"));
						// Shown as a ratio, so numme 3 and numf 10 display as "3/10".
						viewUtil.setTextView(R.id.textAim,
								json.getString("numme")
										+ "/" + json.getString("numf"));
					}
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
		setContentView(R.layout.activity_do_task_care_public_num);
		viewUtil.setViewLister(R.id.imageBack);
		list = (ListView) findViewById(R.id.list);
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		type = intent.getStringExtra("type");
		mapPut("taskid", taskid);
		mapPut("name", name);
		mapPut("url", url);
		viewUtil.loadImageViewByUrlForCircle(R.id.imageIcon, url, 4);
		viewUtil.setTextView(R.id.textTaskName, name);

		dao = new DoTaskDAO();

		runGetTaskCustomerNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;

		default:
			break;
		}
	}

	private void runGetTaskCustomerNum() {
		if (isNetworkConnected()) {
			// 标识是否加载json数据时默认显示加载框
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						resStatic = dao.getTaskCustomerNum(getCurrentUser().getId(),
								taskid, "1");
						// Asks for type "1" from offset "0" with up to "1000" rows in one request.
						resList = dao.getTaskCustomerList(getCurrentUser().getId(),
								taskid, "1", "0", "1000");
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
