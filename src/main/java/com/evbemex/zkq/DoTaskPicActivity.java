/*
 * Shows a grid of task pictures, either read-only for another member or with the last cell acting
 * as an add tile that opens TakePhotoActivity. onCreate picks the mode from the "beeid" extra,
 * sets adapter.type and the date label, then starts one of two loaders. Each loader calls the DAO
 * on a background thread, stores the raw JSON string in resPic and posts arg1 = 1 to handler,
 * which parses it on the main thread and appends it to the adapter. The loading dialog is the busy
 * flag: loaders return while it is showing, and handler dismisses it.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.PicGridAdapter;
import com.evbemex.zkq.dao.DoTaskPicDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskPicActivity extends BaseActivity {
	private GridView picGrid;
	private PicGridAdapter adapter;
	private String resPic;
	private DoTaskPicDAO dao;
	/**
	 * Switches the screen to viewing mode when it is non-empty and not the literal text "null".
	 */
	private String beeid;
	private String taskexecid;
	/**
	 * Month-day pattern with Chinese suffixes, used to show today's date in add mode.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_pic);
		viewUtil.setViewLister(R.id.imageBack);
		picGrid = (GridView) findViewById(R.id.picGrid);
		adapter = new PicGridAdapter(this);
		Intent intent = getIntent();
		beeid = intent.getStringExtra("beeid");
		taskexecid = intent.getStringExtra("taskexecid");
		picGrid.setAdapter(adapter);
		picGrid.setSelector(R.color.transparency);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String taskid = getMap().get("taskid").toString();
				// In "showadd" mode the last position is the add cell; request code 0 is what
				// onActivityResult checks for. Every other position indexes adapter.getList()
				// directly.
				if (position == adapter.getCount() - 1
						&& adapter.type.equals("showadd")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskPicActivity.this,
							TakePhotoActivity.class);
					intent.putExtra("taskid", taskid);
					startActivityForResult(intent, 0);
				} else {
					// Each picture object must carry "picurl"; if it is missing the exception is
					// caught, so the tap only logs a stack trace and opens nothing.
					JSONObject object = adapter.getList().get(
							position);
					try {
						String url = object.getString("picurl");
						Intent intent = new Intent();
						intent.setClass(DoTaskPicActivity.this,
								ImageDisplayActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		dao = new DoTaskPicDAO();
		// A missing extra, an empty string and the text "null" all mean add mode.
		if(beeid != null && !(beeid.equals("")) && !(beeid.equals("null"))){//查看巡查
			adapter.type = "show";
			// Viewing mode shows the task's own date from getMap() rather than today's.
			viewUtil.setTextView(R.id.date, this.getMap().get("taskdate")
					.toString());
			runGetPicForBee();
		}else{//添加巡查
			adapter.type = "showadd";
			viewUtil.setTextView(R.id.date, format.format(new Date()));
			runGetPic();
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, only request code 0 plus a true "needReload" extra. The
		// adapter is cleared first because handler appends with addAll, so reloading without
		// clearing would show every picture twice.
		if (requestCode == 0 && data != null && data.getBooleanExtra("needReload", false)) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			runGetPic();
		}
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

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 1 means resPic now holds the server reply; it was written by the worker thread
			// before sendToTarget.
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// A reply that does not parse as a JSON array shows a short load-failure toast
					// and leaves the grid unchanged.
					List<JSONObject> jsonres = JSONHelper.JSONArray(resPic);
					adapter.addAll(jsonres);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
		};
	};

	public void runGetPic() {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// A visible dialog means a request is already running, so a second thread is not started.
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {

			public void run() {
				String taskid = getMap().get("taskid").toString();
				String uid;
				// With no beeid, uid becomes the current user's id, so in add mode both id
				// arguments to getpiclist are the same value.
				if(beeid == null || beeid.equals("") || beeid.equals("null")){
					uid = getCurrentUser().getId();
				}else{
					uid = beeid;
				}
				resPic = dao.getpiclist(getCurrentUser().getId(), taskid, uid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}

	public void runGetPicForBee() {
			if (!isNetworkConnected()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (loading.isShowing())
				return;
			loading.show();
			new Thread() {

				public void run() {
					String taskid = getMap().get("taskid").toString();
					// Unlike runGetPic, this also passes taskexecid, which came from the launching
					// intent.
					resPic = dao.getPicListForBee(getCurrentUser().getId(), taskid, beeid, taskexecid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				};
			}.start();
	}
}
