/*
 * Shows the details of one task the user has registered for, and lets them cancel it, sign in,
 * sign out, or open related screens. Each server call runs on its own worker thread through
 * DoTaskDetailDAO. The thread stores the raw reply in a field, then posts a Message whose arg1
 * tells the handler which reply arrived. The handler runs on the UI thread, parses that field and
 * updates the views. runGetDetail must finish first, because it sets taskid and the server-derived
 * fields that sign-in, sign-out, cancel and navigation send. The shared loading dialog lets only
 * one of those four requests run at a time.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskDetailDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskDetailActivity extends BaseActivity {
	// 画面控件定义
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	private LinearLayout linearLayout4;
	private LinearLayout linearLab;
	private RelativeLayout relTaskType;
	private ImageView imgDoTaskType;
	private ImageView team;
	// 数据类定义
	private DoTaskDetailDAO dao;
	/**
	 * Display format for the task's start and end days: two-digit month and day with Chinese unit
	 * characters. It is used only in handler case 1.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	/**
	 * Parses the server's begin and end strings, which carry a literal T and no time zone.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	// 各种变量
	private String type, name, url, servicephone, Y, X;
	private String strDetial;
	/**
	 * Raw JSON replies written by the worker threads and parsed by the handler. strIsSignIn is
	 * compared to the text "true", so it is null or false until the sign-in status query returns.
	 */
	private String strSignIn, strSignOut, strCancle, strIsSignIn;
	private String taskpointid;
	/**
	 * regid comes from the launching intent. taskid is set by the detail worker from taskpointid.
	 * regtype is sent with sign-in: it defaults to "1" and is set to "1" or "2" from tasktype once
	 * the details load.
	 */
	private String regid, taskid, regtype, tasktype;
	/**
	 * Becomes true only after a successful cancel. It is returned to the caller as an extra with
	 * result code 1 so that the list can refresh.
	 */
	private Boolean needReload;// 是否需要刷新上一页
	private String taskMsg;

	private boolean isTodeay;

	/**
	 * Written by the detail worker thread and read by handler case 1 after the message arrives.
	 * Cancel, sign-in and sign-out parse into local variables and leave it untouched.
	 */
	private JSONObject resJsonDetial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_detail);
		// 设置监听时间
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.reCancle);
		viewUtil.setViewLister(R.id.reSignIn);
		viewUtil.setViewLister(R.id.rebutton4);
		viewUtil.setViewLister(R.id.rebutton5);

		viewUtil.setViewLister(R.id.rebutton1);
		viewUtil.setViewLister(R.id.rebutton2);
		viewUtil.setViewLister(R.id.rebutton3);

		viewUtil.setViewLister(R.id.tastAddres);
		viewUtil.setViewLister(R.id.servicephone);
		// 句柄绑定
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		linearLab = (LinearLayout) findViewById(R.id.linearLab);
		relTaskType = (RelativeLayout) findViewById(R.id.relTaskType);
		imgDoTaskType = (ImageView) findViewById(R.id.imgDoTaskType);
		team = (ImageView) findViewById(R.id.imageTeam);

		dao = new DoTaskDetailDAO();
		Intent intent = this.getIntent();
		needReload = false;
		// Every request below sends regid, so a missing extra leaves it null for all of them.
		regid = intent.getStringExtra("regid");
		this.mapPut("regid", regid);
		// 启动线程执行方法
		runGetDetail();
		// Runs alongside the detail load without the loading dialog, so the two requests can
		// finish in either order.
		runGetCancelTaskMsg();
		regtype = "1";
	}

	/**
	 * 主线程(UI线程)对于消息的处理
	 */
	Handler handler = new Handler() {
		// Dispatches on arg1: 1 is the detail load, 2 cancel, 3 sign-in, 4 sign-out. Any other
		// value, including the 5 posted by runGetCancelTaskMsg, changes nothing. Each case
		// dismisses the loading dialog shown by the matching run method.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// Stays null when the worker's parse threw on the first load. The page then
					// stays empty and a toast says the load failed.
					if (resJsonDetial != null) {
						url = resJsonDetial.getString("logourl");
						viewUtil.loadImageViewByUrlForCircle(R.id.imgTaskType, url, 4,
								R.drawable.default_task);

						name = resJsonDetial.getString("name");
						servicephone = resJsonDetial.getString("servicephone");
						// org.json returns a JSON null as the text "null", so that text is
						// filtered out here and for manager and X below.
						if (!servicephone.equals("null"))
							viewUtil.setTextView(R.id.textPhone, servicephone);
						viewUtil.setTextView(R.id.textName, name);
						type = resJsonDetial.getString("type");
						int exectype = resJsonDetial.getInt("exectype");
						if (exectype == 2) {
							team.setImageResource(R.drawable.teamico1);
						} else {
							team.setImageResource(R.drawable.teamico2);
						}
						// The same "type" key is read as an array to build one label per task
						// category.
						JSONArray types = resJsonDetial.getJSONArray("type");

						// Clearing first keeps a repeated load from adding the labels twice.
						linearLab.removeAllViews();

						String content = "";

						// The names are joined with commas for textCon. For example,
						// ["广告派单","APP装机"] gives "广告派单,APP装机" and two labels. A name not matched
						// below still goes into the text but gets no label.
						for (int i = 0; i < types.length(); i++) {
							
							String strTemp = types.getString(i);
							if (i == 0) {
								content = strTemp;
							} else {
								content = content + "," + strTemp;
							}
							// Each known category gets its own background drawable. 商户拓展 reuses
							// the back6 drawable of 案场拉访. Size, margin and colour are the same for
							// all of them.
							if (strTemp.equals("广告派单")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back2);

								text1.setTextSize(10);
								text1.setText("广告派单");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("APP装机")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back5);

								text1.setTextSize(10);
								text1.setText("APP装机");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("客户留电")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back3);

								text1.setTextSize(10);
								text1.setText("客户留电");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("关注公众号")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back4);

								text1.setTextSize(10);
								text1.setText("关注公众号");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("案场拉访")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back6);

								text1.setTextSize(10);
								text1.setText("案场拉访");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("电话销售")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back7);

								text1.setTextSize(10);
								text1.setText("电话销售");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("促销推广")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back1);

								text1.setTextSize(10);
								text1.setText("促销推广");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							} else if (strTemp.equals("展会礼仪")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back8);

								text1.setTextSize(10);
								text1.setText("展会礼仪");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							}
							else if (strTemp.equals("商户拓展")) {

								TextView text1 = new TextView(DoTaskDetailActivity.this);
								text1.setBackgroundResource(R.drawable.task_type_back6);

								text1.setTextSize(10);
								text1.setText("商户拓展");
								LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 10, 0);
								text1.setLayoutParams(lp);
								text1.setTextColor(getResources().getColor(R.color.text_grey_a));
								linearLab.addView(text1);
							}
						}
						viewUtil.setTextView(R.id.textCon, content);
						TextView textTaskType = (TextView) findViewById(R.id.textDoTaskType);
						// Puts taskpointid in the application map under two keys, and later also
						// into this activity's own map.
						getApp().mapPut("taskpointid",resJsonDetial.getString("taskpointid"));
						getApp().mapPut("taskid",resJsonDetial.getString("taskpointid"));
						tasktype = resJsonDetial.getString("regtype");
						// Server regtype "1" renders the ground-push layout, with its headcount,
						// manager and salary. Any other value renders the management layout and
						// hides the manager row. The chosen value also sets regtype for the next
						// sign-in.
						if (tasktype.equals("1")) {
							// 地推
							textTaskType.setText("地推任务");
							regtype = "1";
							relTaskType.setBackgroundResource(R.drawable.task_type_back_d);
							viewUtil.setTextView(R.id.textDoTaskType, "地推任务");
							imgDoTaskType.setImageResource(R.drawable.dt);
							// 任务地推员工数
							viewUtil.setTextView(R.id.textPersonGod, resJsonDetial.getString("beenum") + "人");
							findViewById(R.id.imageView101).setVisibility(View.VISIBLE);
							findViewById(R.id.txtLabsszy).setVisibility(View.VISIBLE);
							findViewById(R.id.textsszy).setVisibility(View.VISIBLE);
							if (!resJsonDetial.getString("manager").equals("null")) {
								viewUtil.setTextView(R.id.textsszy, resJsonDetial.getString("manager"));
							}
							// 任务地推的费用
							if (resJsonDetial.getInt("beesalarytype") == 1) {
								viewUtil.setTextViewFromHtml(R.id.textXzsp, "地推:"
										+ DataFormat.formatDouble(resJsonDetial.getDouble("beesalary"), "##0.##") + "元/天");
							} else {
								viewUtil.setTextViewFromHtml(R.id.textXzsp, "地推:面议");
							}

						} else {
							// 管理
							textTaskType.setText("管理任务");
							findViewById(R.id.imageView101).setVisibility(View.GONE);
							findViewById(R.id.txtLabsszy).setVisibility(View.GONE);
							findViewById(R.id.textsszy).setVisibility(View.GONE);
							regtype = "2";
							relTaskType.setBackgroundResource(R.drawable.task_type_back_z);
							viewUtil.setTextView(R.id.textDoTaskType, "管理任务");
							imgDoTaskType.setImageResource(R.drawable.gl);
							// 任务管理员工数
							viewUtil.setTextView(R.id.textPersonGod, resJsonDetial.getString("managernum") + "人");
							// 任务管理的费用
							if (resJsonDetial.getInt("managersalarytype") == 1) {
								viewUtil.setTextViewFromHtml(R.id.textXzsp, "管理:"
										+ DataFormat.formatDouble(resJsonDetial.getDouble("managersalary"), "##0.##") + "元/天");
							} else {
								viewUtil.setTextViewFromHtml(R.id.textXzsp, "管理:面议");
							}
						}
						// 任务的地址
						viewUtil.setTextView(R.id.textAdd, resJsonDetial.getString("address"));
						viewUtil.setTextView(R.id.textAdd, resJsonDetial.getString("address"));
						// 任务介绍
						viewUtil.setTextView(R.id.textRwjs, resJsonDetial.getString("taskmemo"));
						taskpointid = resJsonDetial.getString("taskpointid");
						mapPut("taskpointid", taskpointid);
						X = resJsonDetial.getString("X");
						Y = resJsonDetial.getString("Y");
						// With no usable X coordinate, the map button is made invisible but keeps
						// its space in the layout.
						if (resJsonDetial.getString("X").equals("0") || resJsonDetial.getString("X").equals("null") || resJsonDetial.getString("X").equals("")) {
							findViewById(R.id.tastAddres).setVisibility(View.INVISIBLE);
						}

						// 任务时间
						try {
							String strBegin = resJsonDetial.getString("begin");
							Date begin = format2.parse(strBegin);
							String strEnd = resJsonDetial.getString("end");
							Date end = format2.parse(strEnd);

							viewUtil.setTextView(R.id.textDate, format1.format(begin) + "-" + format1.format(end));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// 计算任务是否开始
						boolean istaskbegin = resJsonDetial.getBoolean("istaskbegin");
						if (istaskbegin) {
							linearLayout1.setVisibility(View.VISIBLE);
						} else {
							// The task has not begun. If the user already signed in, the sign-out
							// panel is shown and the background service is restarted. Otherwise
							// the sign-in panel is shown.
							if (strIsSignIn != null && strIsSignIn.equals("true")) {
								linearLayout3.setVisibility(View.VISIBLE);
								// The service is started only when the app has no service intent
								// recorded. Case 3 always records one.
								if(getApp().getServiceIntent()==null){
									Intent intents = new Intent();
									intents.setAction("com.evbemex.zkq.service.ZKQService");
									intents.setPackage(getPackageName());
									app.setServiceIntent(intents);
									startService(intents);
								}
								
							} else {
								linearLayout2.setVisibility(View.VISIBLE);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 2:
				loading.dismiss();
				try {
					// This local object shadows the field, so the loaded details stay intact if
					// the cancel fails.
					JSONObject resJsonDetial = JSONHelper.JSONTokener(strCancle);
					String message = resJsonDetial.getString("message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					Boolean success = resJsonDetial.getBoolean("success");
					if (success) {
						needReload = true;
						Intent aintent = new Intent(DoTaskDetailActivity.this, DoTaskManageActivity.class);
						aintent.putExtra("needReload", needReload);
						// Same result code and extra as the back button, but needReload is now
						// true.
						setResult(1, aintent); // resultCode: 1
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 3:
				loading.dismiss();
				//签到返回
				try {
					JSONObject resJsonDetial = JSONHelper.JSONTokener(strSignIn);
					Boolean success = resJsonDetial.getBoolean("success");
					if (success) {
						linearLayout3.setVisibility(View.VISIBLE);
						linearLayout2.setVisibility(View.INVISIBLE);
						// The intent is recorded in the app before starting, so that sign-out in
						// case 4 can stop the same service.
						Intent intents = new Intent("com.evbemex.zkq.service.ZKQService");
						intents.setPackage(getPackageName());
						getApp().setServiceIntent(intents);
						startService(intents);
						// 签到成功进入
						Intent intent1 = new Intent();
						// A tasktype that is null because the details have not loaded opens the
						// management selection screen.
						if (tasktype != null && tasktype.equals("1")) {
							intent1.setClass(DoTaskDetailActivity.this, DoTaskCollectActivity.class);
						} else {
							intent1.setClass(DoTaskDetailActivity.this, DoTaskManageSelectActivity.class);
						}
						intent1.putExtra("taskid", taskid);
						intent1.putExtra("url", url);
						intent1.putExtra("name", name); 							
						intent1.putExtra("regid", regid);
						intent1.putExtra("type", type);
						intent1.putExtra("Y", Y);
						intent1.putExtra("X", X);
						startActivity(intent1);
					} else {
						// 签到失败返回原因
						String message = resJsonDetial.getString("message");
						// Only this exact server message brings up the no-team dialog. Both of its
						// buttons just dismiss it. Any other failure message appears as a long
						// toast.
						if (message.equals("请先设置管理归属")) {
							new AlertDialog.Builder(DoTaskDetailActivity.this)
									.setMessage("暂无团队归属，请联系您的专员。")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						} else {
							Toast.makeText(DoTaskDetailActivity.this, message, Toast.LENGTH_LONG).show();
						}

					}
				} catch (Exception e) {
					// 异常错误信息
					Toast.makeText(DoTaskDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 4:
				loading.dismiss();
				try {
					// A parse failure here is only logged: no toast, and the panels stay as they
					// were.
					JSONObject resJsonDetial = JSONHelper.JSONTokener(strSignOut);
					Boolean success = resJsonDetial.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "签退成功", Toast.LENGTH_SHORT).show();
						linearLayout2.setVisibility(View.VISIBLE);
						linearLayout3.setVisibility(View.INVISIBLE);
						// Stops the service through the intent recorded at sign-in or detail load.
						stopService(getApp().getServiceIntent());
					} else {
						Toast.makeText(getApplicationContext(), "签退失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			}
		}
	};

	/* 点击事件的处理 */
	@Override
	public void onClick(View view) {
		// Handles back, map, dial, cancel, sign-in, sign-out and the screens for collection or
		// selection, management, member map and summary. Each screen is passed taskid and the
		// detail fields that are current at click time.
		switch (view.getId()) {
		case R.id.imageBack:
			Intent aintent = new Intent(DoTaskDetailActivity.this, DoTaskManageActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent); // resultCode: 1
			finish();
			break;
		case R.id.tastAddres:
			Intent intent1 = new Intent();
			intent1.setClass(DoTaskDetailActivity.this, TaskDetialMapActivity.class);
			intent1.putExtra("longitude", Y);
			intent1.putExtra("latitude", X);
			startActivity(intent1);
			break;
		case R.id.servicephone:
			// ACTION_DIAL only opens the dialer with the number filled in. A number that is empty
			// or the "null" text does nothing.
			if (servicephone != null && !servicephone.equals("null") && !servicephone.equals("")) {
               Intent intentsp=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+servicephone));
               startActivity(intentsp);
			}
			break;
		case R.id.reCancle:
			String altermsg="是否取消任务？";
			// taskMsg holds JSON with "time" and "exp". The minus sign is removed from exp, so
			// "-10" is shown as 10 experience points deducted. If taskMsg is not set yet or fails
			// to parse, the plain confirmation text is used.
			if (taskMsg!=null&&!taskMsg.equals("")) {
				try {
					JSONObject jonsmsg = JSONHelper.JSONTokener(taskMsg);
					altermsg="任务开始前"+jonsmsg.getString("time")+" ，取消任务会扣除"+jonsmsg.getString("exp").replace("-", "")+"经验值。\n是否取消任务？";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(DoTaskDetailActivity.this)
					.setMessage(altermsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							runCancle();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			break;
		case R.id.reSignIn:
			runSignin();

			break;
		case R.id.rebutton4:
			Intent intent4 = new Intent();
			// Uses the same routing rule as a successful sign-in in case 3, so "continue task"
			// reaches the same screen.
			if (tasktype != null && tasktype.equals("1")) {
				intent4.setClass(DoTaskDetailActivity.this, DoTaskCollectActivity.class);
			} else {
				intent4.setClass(DoTaskDetailActivity.this, DoTaskManageSelectActivity.class);
			}
			intent4.putExtra("taskid", taskid);
			intent4.putExtra("url", url);
			intent4.putExtra("type", type);
			intent4.putExtra("name", name);
			intent4.putExtra("regid", regid);
			intent4.putExtra("Y", Y);
			intent4.putExtra("X", X);
			startActivity(intent4);
			break;
		case R.id.rebutton5:
			runSignOut();
			break;
		case R.id.rebutton1:
			Intent intent2 = new Intent();
			intent2.setClass(DoTaskDetailActivity.this, DoTaskManageActivity.class);
			intent2.putExtra("taskid", taskid);
			startActivity(intent2);
			break;
		case R.id.rebutton2:
			Intent intent3 = new Intent();
			intent3.setClass(DoTaskDetailActivity.this, DoTaskMembersMapActivity.class);
			intent3.putExtra("type", type);
			intent3.putExtra("name", name);
			intent3.putExtra("taskid", taskid);
			intent3.putExtra("X", X);
			intent3.putExtra("Y", Y);
			startActivity(intent3);
			break;
		case R.id.rebutton3:
			Intent intent13 = new Intent();
			intent13.setClass(DoTaskDetailActivity.this, DoTaskSummaryActivity.class);
			intent13.putExtra("taskid", taskid);
			startActivity(intent13);
			break;
		}

	}

	/**
	 * On the back key, sets result code 1 with the current needReload flag before the default
	 * handling, which closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(DoTaskDetailActivity.this, DoTaskPicActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent); // resultCode: 1
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动线程执行获取任务详情
	 */
	public void runGetDetail() {
		// Checks the network, then shows the loading dialog. If it is already showing, another
		// request is running, so the method returns without starting a new one.
		if (isNetworkConnected()) { // 网络是否正常
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {
					// The worker fetches the details, parses them, takes taskid from taskpointid,
					// then asks whether the user has already signed in. A parse failure skips the
					// later steps, but the message is still posted so that the dialog is
					// dismissed.
					strDetial = dao.getdetail(getCurrentUser().getId(), regid);
					try {
						resJsonDetial = JSONHelper.JSONTokener(strDetial);
						taskid = resJsonDetial.getString("taskpointid");
						strIsSignIn = dao.gethassignin(getCurrentUser().getId(), taskid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 启动线程执行撤销任务
	 */
	public void runCancle() {
		// The same network and loading-dialog guard as runGetDetail. The reply is handled by case
		// 2.
		if (isNetworkConnected()) { // 网络是否正常
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {
					// taskid is null until the detail worker has set it.
					strCancle = dao.canceltask(getCurrentUser().getId(), taskid, regid);
					// 发送消息给UI线程
					Message msg = handler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动线程执行任务签到
	 */
	public void runSignin() {
		// Sends the current regtype: the default "1", or the value chosen from the loaded details.
		// The reply is handled by case 3.
		if (isNetworkConnected()) { // 网络是否正常
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {
					strSignIn = dao.signin(getCurrentUser().getId(), taskid, regtype, regid);
					// 发送消息给UI线程
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
				}
			}.start();
		} else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 启动线程执行任务签退
	 */
	public void runSignOut() {
		// Uses the same guard. The reply is handled by case 4, which stops the background service
		// on success.
		if (isNetworkConnected()) { // 网络是否正常
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {
					// 执行签退
					strSignOut = dao.signout(getCurrentUser().getId(), taskid);
					// 发送消息给UI线程
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					msg.sendToTarget();
				}
			}.start();
		} else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}
	/**获取撤销信息**/
	public void runGetCancelTaskMsg(){
		// Has no network check and no loading dialog. The reply is only stored, and it is read
		// when the cancel button is pressed.
		new Thread() {
			public void run() {		
				taskMsg=dao.getCancelTaskMsg(regid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				msg.sendToTarget();
			}
		}.start();	
	}
	
}
