/*
 * Shows the current user's task pictures in a grid whose last cell is always an add tile leading
 * to TakePhotoActivity. onCreate fixes adapter.type to "showadd", labels the screen with today's
 * date and starts runGetPic. runGetPic fetches on a background thread into resPic and posts arg1 =
 * 1; handler parses the reply on the main thread and appends it to the adapter. A photo result
 * flagged "needReload" clears the grid and fetches again. The "taskid" field read from the intent
 * is not used by the loader or click handler, which each read taskid from getMap() into a local.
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

import com.evbemex.zkq.adapter.PicGridAllAdapter;
import com.evbemex.zkq.dao.DoTaskPicDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskPicAllActivity extends BaseActivity {
	private GridView picGrid;
	private PicGridAllAdapter adapter;
	private String resPic;
	private DoTaskPicDAO dao;
	private SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
	private String taskid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_pic);
		viewUtil.setViewLister(R.id.imageBack);
		// The label is always today's date; this screen has no read-only mode.
		viewUtil.setTextView(R.id.date, format.format(new Date()));
		picGrid = (GridView) findViewById(R.id.picGrid);
		adapter = new PicGridAllAdapter(this);
		taskid = getIntent().getStringExtra("taskid");
		// Must be set before the grid is used, since the click handler compares against this value
		// to spot the add cell.
		adapter.type = "showadd";
		picGrid.setAdapter(adapter);
		picGrid.setSelector(R.color.transparency);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String taskid = getMap().get("taskid").toString();
				// The last position opens TakePhotoActivity with request code 0; other positions
				// open the picture's "picurl" in ImageDisplayActivity.
				if (position == adapter.getCount() - 1
						&& adapter.type.equals("showadd")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskPicAllActivity.this,
							TakePhotoActivity.class);
					intent.putExtra("taskid", taskid);
					startActivityForResult(intent, 0);
				}else{
					JSONObject object = adapter.getList().get(
							position);
					try {
						String url = object.getString("picurl");
						Intent intent = new Intent();
						intent.setClass(DoTaskPicAllActivity.this,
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
		runGetPic();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing first matters because handler appends with addAll rather than replacing.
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
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// A parse failure only prints the stack trace; after a reload the grid then
					// stays empty because it was already cleared.
					List<JSONObject> jsonres = JSONHelper.JSONArray(resPic);
					adapter.addAll(jsonres);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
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
		// A showing dialog marks a fetch in progress, so overlapping fetches are not started.
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {
			public void run() {
				String taskid = getMap().get("taskid").toString();
				// This two-argument getpiclist passes no separate member id.
				resPic = dao.getpiclist(getCurrentUser().getId(), taskid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}
}
