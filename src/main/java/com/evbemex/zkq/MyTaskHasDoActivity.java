/*
 * Shows the details of one completed task execution, identified by the "taskexecid" intent extra.
 * onCreate wires the member list and click targets, then runGetDoneTaskDetail fetches the detail
 * on a background thread through the DAO, keeps the raw response in resString and posts a message
 * with arg1 1 to handler. On the main thread, handler parses that JSON, fills the adapter with
 * registered members and populates the tags, labels, salary text and counts. Fields X, Y, taskid
 * and summary are filled by handler and read later by onClick, so map or summary launches before
 * the first load finishes carry null. Returning from a screen with "needReload" true repeats the
 * fetch.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.DoneTaskUserAdapter;
import com.evbemex.zkq.dao.MyTaskHasDoDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.view.NoScrollListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskHasDoActivity extends BaseActivity {
	private NoScrollListView list;
	private DoneTaskUserAdapter adapter;
	private ImageView team, imgDoTaskType;
	private RelativeLayout relTaskType;
	/**
	 * Written by the worker thread and read by handler; the assignment comes before the message is
	 * sent, so handler sees the new response.
	 */
	private String resString;
	private MyTaskHasDoDAO dao;
	private String taskexecid;
	/**
	 * X holds the latitude and Y the longitude, as strings taken from the response.
	 */
	private String X, Y;
	/**
	 * A taskdate in format2's pattern is shown by format1 as a two-digit month and day followed by
	 * 月 and 日.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private String summary;
	private LinearLayout linearLab;
	/**
	 * Integer form of taskexecid, passed to the summary screen as an int extra.
	 */
	private int execid;
	private String taskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_has_do);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.tastAddres);
		viewUtil.setViewLister(R.id.zongjie);
		viewUtil.setViewLister(R.id.textSumm);
		list = (NoScrollListView) findViewById(R.id.list);
		team = (ImageView) findViewById(R.id.imageTeam);
		relTaskType = (RelativeLayout) findViewById(R.id.relTaskType);
		imgDoTaskType = (ImageView) findViewById(R.id.imgDoTaskType);
		linearLab = (LinearLayout) findViewById(R.id.linearLab);
		adapter = new DoneTaskUserAdapter(this);
		taskexecid = getIntent().getStringExtra("taskexecid");// 已做任务对应执行ID
		// Requires the extra to be a decimal integer string; otherwise parseInt throws and
		// onCreate stops here.
		execid = Integer.parseInt(taskexecid);// 已做任务对应执行ID
		// The adapter gets the execution id before the list is bound to it.
		adapter.taskexecid = taskexecid;
		
		list.setAdapter(adapter);
		list.setSelector(R.color.transparency);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are the JSONObject entries from "taskReg"; if a key is missing, getString
				// throws, the catch logs it and no screen opens.
				JSONObject json = (JSONObject) adapter.getItem(position);
				try {
					Intent intent = new Intent();
					intent.setClass(MyTaskHasDoActivity.this,
							DoTaskMemberMapActivity.class);
					intent.putExtra("uid", json.getString("uid"));
					intent.putExtra("regid", json.getString("taskregid"));
					intent.putExtra("name", json.getString("name"));
					intent.putExtra("pre", "MyTaskHasDoActivity");
					// The map screen copies this extra into the shared map, where its worker reads it.
					intent.putExtra("taskid", json.getString("taskid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		dao = new MyTaskHasDoDAO();
		// First load; later reloads come only from onActivityResult.
		runGetDoneTaskDetail();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the started screen finishes without setting a result, and then nothing
		// reloads.
		if(data!=null){
			boolean needReload = false;
			// Defaults to false, so a result without this extra keeps the current data.
			needReload = data.getBooleanExtra("needReload", false);
			if(needReload){
				runGetDoneTaskDetail();
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击返回按钮
		case R.id.imageBack:
			finish();
			break;
		// 地图示意
		case R.id.tastAddres:
			Intent intent = new Intent();
			// The map screen gets Y as longitude and X as latitude.
			intent.setClass(MyTaskHasDoActivity.this, TaskDetialMapActivity.class);
			intent.putExtra("longitude", Y);
			intent.putExtra("latitude", X);
			startActivity(intent);
			break;
		// 工作总结
		case R.id.zongjie:
		// Both the summary icon and the summary text open the same editor.
		case R.id.textSumm:
			Intent itent = new Intent();
			itent.setClass(MyTaskHasDoActivity.this,DoTaskSummaryActivity.class);
			// 任务ID
			itent.putExtra("taskid", taskid);
			// 执行ID
			itent.putExtra("execid", execid);
			// summary stays null unless a non-null memo has been loaded.
			itent.putExtra("summary",summary);
			startActivityForResult(itent, 1);
			break;
		default:
			break;
		}
	}
	/**
	 * A Handler built with no Looper binds to the thread creating the activity, the main thread,
	 * so handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only arg1 1 is handled; other values are ignored.
			switch (msg.arg1) {
			case 1:
				// The dialog is dismissed before parsing, so it closes even when parsing fails.
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					List<JSONObject> taskReg = JSONHelper.JSONArray(json
							.getString("taskReg"));
					// runGetDoneTaskDetail clears the adapter first, so a reload does not
					// duplicate rows.
					adapter.addAll(taskReg);
					int type = json.getInt("type");
					taskid = json.getString("taskid");
					// The adapter keeps the type as text, e.g. 2 becomes "2".
					adapter.type = type + "";
					adapter.notifyDataSetChanged();
					X = json.getString("X");
					Y = json.getString("Y");
					int exectype = json.getInt("exectype");
					// exectype 2 selects teamico1; any other value selects teamico2.
					if (exectype == 2)
						team.setImageResource(R.drawable.teamico1);
					else
						team.setImageResource(R.drawable.teamico2);
					String url = json.getString("logo");
					viewUtil.loadImageViewByUrlForCircle(R.id.imgTaskType, url,4);
					String content="";
					JSONArray types = json.getJSONArray("tasktype");
					
					// Old tags are removed so a reload does not stack a second set.
					linearLab.removeAllViews();
					// Each label is joined into content, e.g. ["A","B"] gives "A,B". Each known
					// label also adds a tag TextView with its own background and color and a
					// 4-pixel right margin. Unknown labels add no tag.
					for (int i = 0; i < types.length(); i++) {
						String strTemp = types.getString(i);
						//判断标签类型
						if(i==0){
							content = strTemp;
						}else{
							content+=","+strTemp;
						}
						if (strTemp.equals("广告派单")) {
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back2);
							text.setTextSize(10);
							text.setText("广告派单");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_2));
							linearLab.addView(text);
						}else if(strTemp.equals("APP装机")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back5);
							text.setTextSize(10);
							text.setText("APP装机");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_5));
							linearLab.addView(text);
						}else if(strTemp.equals("客户留电")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back3);
							text.setTextSize(10);
							text.setText("客户留电");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_3));
							linearLab.addView(text);
						}else if(strTemp.equals("关注公众号")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back4);
							text.setTextSize(10);
							text.setText("关注公众号");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_4));
							linearLab.addView(text);
						}else if(strTemp.equals("案场拉访")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back6);
							text.setTextSize(10);
							text.setText("案场拉访");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_6));
							linearLab.addView(text);
						}else if(strTemp.equals("电话销售")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back7);
							text.setTextSize(10);
							text.setText("电话销售");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_7));
							linearLab.addView(text);
						}else if(strTemp.equals("促销推广")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back1);
							text.setTextSize(10);
							text.setText("促销推广");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_1));
							linearLab.addView(text);
						}else if(strTemp.equals("展会礼仪")){
							TextView text = new TextView(MyTaskHasDoActivity.this);
							text.setBackgroundResource(R.drawable.task_type_back8);
							text.setTextSize(10);
							text.setText("展会礼仪");
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 4, 0);
							text.setLayoutParams(lp);
							text.setTextColor(getResources().getColor(R.color.text_type_8));
							linearLab.addView(text);
						}
					}
					TextView textTaskType = (TextView) findViewById(R.id.textDoTaskType);
					// Type 2 shows the summary row and the plain salary; any other type shows
					// rating and the salary by beesalarytype.
					if(type==2){
						textTaskType.setText("管理任务");
						relTaskType.setBackgroundResource(R.drawable.task_type_back_z);
						viewUtil.setTextView(R.id.textDoTaskType, "管理任务");
						imgDoTaskType.setImageResource(R.drawable.gl);
						findViewById(R.id.relSumm).setVisibility(View.VISIBLE);
						// A JSON null read with getString arrives as the text "null", so this test
						// tells whether a memo exists.
						if(!json.getString("memo").equals("null")){
							viewUtil.setTextView(R.id.textSumm, json.getString("memo"));
							summary = json.getString("memo");
							// With a memo present the icon is hidden, but tapping the memo text
							// still opens the editor.
							findViewById(R.id.zongjie).setVisibility(View.GONE);
						}else{
							viewUtil.setTextView(R.id.textSumm, "");
							findViewById(R.id.zongjie).setVisibility(View.VISIBLE);
						}
						// A positive salary is formatted with "##0.##", e.g. 150.5 gives "150.5"
						// and 120.0 gives "120"; zero or less shows 面议.
						if (json.getDouble("salary")>0)
							viewUtil.setTextViewFromHtml(R.id.textXzsp, "<font color='#e68b42'>"+DataFormat.formatDouble(json.getDouble("salary"),"##0.##")+"</font>元/天");
						else
							viewUtil.setTextViewFromHtml(R.id.textXzsp, "<font color='#e68b42'>面议</font>");
					}else{
						textTaskType.setText("地推任务");
						relTaskType.setBackgroundResource(R.drawable.task_type_back_d);
						viewUtil.setTextView(R.id.textDoTaskType, "地推任务");
						imgDoTaskType.setImageResource(R.drawable.dt);
						// The "null" test runs first, so getInt is not reached for a null rating.
						// A positive value such as 4 shows "4星".
						if (json.getString("evaluate").equals("null")||json.getInt("evaluate")<=0)
							viewUtil.setTextView(R.id.textComm, "---");
						else
							viewUtil.setTextView(R.id.textComm, json.getString("evaluate")+"星");
						json.getString("salarydata");
						// Type 1 shows the daily salary and type 2 shows 面议; any other value
						// leaves textXzsp as it was.
						switch (json.getInt("beesalarytype")) {
						case 1:
							viewUtil.setTextViewFromHtml(R.id.textXzsp, "地推<font color='#e68b42'>"+DataFormat.formatDouble(json.getDouble("salary"),"##0.##")+"</font>元/天");
							break;
						case 2:
							viewUtil.setTextViewFromHtml(R.id.textXzsp, "地推<font color='#e68b42'>面议</font>");
							break;
						default:
							break;
						}
						
					}
					viewUtil.setTextView(R.id.textAdd, json.getString("address"));
					viewUtil.setTextView(R.id.textName, json.getString("taskpointname"));
					viewUtil.setTextView(R.id.textAdd, json.getString("address"));
					//日派单量
					viewUtil.setTextView(R.id.textPD,json.getString("distributenum"));
					//实际下载量
					viewUtil.setTextView(R.id.textAPP,json.getString("downloadnum"));
					//客户留电
					viewUtil.setTextView(R.id.textLD,json.getString("phonenum"));
					//关注公众号关注量
					viewUtil.setTextView(R.id.textGZH,json.getString("subscribenum"));
					//案场拉访量
					viewUtil.setTextView(R.id.textLF,json.getString("visitnum"));
					// A ParseException skips only the date label and the mapPut call; the
					// remaining fields still load.
					String taskdate = json.getString("taskdate");
					try {
						Date date = format2.parse(taskdate);
						viewUtil.setTextView(R.id.textDate, format1.format(date));
						// The formatted date is also passed to mapPut under the key "taskdate".
						mapPut("taskdate", format1.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					//任务人数
					viewUtil.setTextView(R.id.textPersonGod, json.getString("beenum") + "人");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * An open loading dialog works as a guard, so a second call during a fetch does nothing.
	 */
	public void runGetDoneTaskDetail() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				// The list is emptied before the request, so stale members do not show while it
				// loads.
				adapter.clear();
				adapter.notifyDataSetChanged();
				loading.show();
				new Thread() {
					public void run() {
						// This is a blocking DAO call on the worker thread; the result travels
						// back through resString, not through the message.
						resString = dao.getDoneTaskDetail(taskexecid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			// With no network, only this toast is shown and the current data stays on screen.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
