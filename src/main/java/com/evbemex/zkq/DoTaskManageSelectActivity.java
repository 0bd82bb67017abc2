/*
 * Presents a task's management options and enables or greys them by whether the task has members.
 * On creation it stores the task id in the base activity's map and starts a background fetch of
 * the manage list through the DAO; the result string is kept in a shared field and handed to the
 * main-thread handler by a message with arg1 1. An empty list greys all six option labels and
 * clears the hasMember flag, which gates every option except member selection. Returning from
 * member selection with a hasMember extra of true turns the labels black and reopens the options.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskManageDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskManageSelectActivity extends BaseActivity {
	private DoTaskManageDAO dao;
	private String resString;
	private String regid,taskid,type,name,X,Y;
	private boolean hasMember;
	private TextView textGLEWM,textRYYJ,textXMZJ,textRWTP,textRYPJ,textRYFB;
	/**
	 * Created on the main thread, so it runs there; it reads resString, which the worker thread
	 * sets before sending the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				List<JSONObject> list;
				try {
					list = JSONHelper.JSONArray(resString);
					// Only an empty array changes state; a non-empty one leaves the options as
					// they are, and a parse failure is only logged.
					if(list.size()==0){
						textGLEWM.setTextColor(getResources().getColor(R.color.text_grey));
						textRYYJ.setTextColor(getResources().getColor(R.color.text_grey));
						textRYFB.setTextColor(getResources().getColor(R.color.text_grey));
						textRYPJ.setTextColor(getResources().getColor(R.color.text_grey));
						textXMZJ.setTextColor(getResources().getColor(R.color.text_grey));
						textRWTP.setTextColor(getResources().getColor(R.color.text_grey));
						hasMember=false;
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
		setContentView(R.layout.activity_do_task_manage_select);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.typeTDCJ);
		viewUtil.setViewLister(R.id.typeGLEWM);
		viewUtil.setViewLister(R.id.typeRYYJ);
		viewUtil.setViewLister(R.id.typeRYFB);
		viewUtil.setViewLister(R.id.typeRYPJ);
		viewUtil.setViewLister(R.id.typeXMZJ);
		viewUtil.setViewLister(R.id.typeRWTP);
		
		textGLEWM=(TextView) findViewById(R.id.textGLEWM);
		textRYYJ=(TextView) findViewById(R.id.textRYYJ);
		textRYFB=(TextView) findViewById(R.id.textRYFB);
		textRYPJ=(TextView) findViewById(R.id.textRYPJ);
		textXMZJ=(TextView) findViewById(R.id.textXMZJ);
		textRWTP=(TextView) findViewById(R.id.textRWTP);

		Intent intent=getIntent();
		regid = intent.getStringExtra("regid");
		taskid = intent.getStringExtra("taskid");
		// The worker thread reads the task id back from this map rather than from the field.
		mapPut("taskid", taskid);
		type = intent.getStringExtra("type");
		name = intent.getStringExtra("name");
		X = intent.getStringExtra("X");
		Y = intent.getStringExtra("Y");
		dao = new DoTaskManageDAO();
		runGetManageList();
		// Set after the fetch starts, yet still before the handler runs, because the handler's
		// message is only processed after onCreate returns on the main thread; an empty result
		// therefore still ends with hasMember false.
		hasMember=true;
	}

	public void runGetManageList() {
		if (isNetworkConnected()) {
			// While a fetch is under way the dialog is showing, so a second call starts no new
			// thread.
			if (!(loading.isShowing())) {
				loading.show();
				new Thread() {
					public void run() {
						taskid = getMap().get("taskid").toString();
						resString = dao.getManageList(
								getCurrentUser().getId(), taskid);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when opening member selection from the typeTDCJ option.
		switch (requestCode) {
		case 1:
			if(data!=null){
				boolean ifhasmember=data.getBooleanExtra("hasMember", false);
				// Only a true result re-enables the options; false or a missing extra leaves the
				// current state and never greys them.
				if(ifhasmember){
					hasMember=true;
					textGLEWM.setTextColor(getResources().getColor(R.color.text_black));
					textRYYJ.setTextColor(getResources().getColor(R.color.text_black));
					textRYFB.setTextColor(getResources().getColor(R.color.text_black));
					textRYPJ.setTextColor(getResources().getColor(R.color.text_black));
					textXMZJ.setTextColor(getResources().getColor(R.color.text_black));
					textRWTP.setTextColor(getResources().getColor(R.color.text_black));
				}
			}
			
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		// Member selection is reachable regardless of hasMember; its result comes back in
		// onActivityResult.
		case R.id.typeTDCJ:
			intent = new Intent();
			intent.setClass(this, DoTaskSelectMemberActivity.class);
			intent.putExtra("regid", regid);
			intent.putExtra("taskid", taskid);
			startActivityForResult(intent,1);
			break;
		// Each remaining option opens only while hasMember is true, otherwise the tap does
		// nothing; each target gets only the extras put here.
		case R.id.typeGLEWM:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskRelQRCodeActivity.class);
				intent.putExtra("regid", regid);
				intent.putExtra("taskid", taskid);
				startActivity(intent);
			}
			break;
		case R.id.typeRYYJ:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskManageActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		case R.id.typeRYFB:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskMembersMapActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("name", name);
				intent.putExtra("taskid", taskid);
				intent.putExtra("X", X);
				intent.putExtra("Y", Y);
				startActivity(intent);
			}
			break;
		case R.id.typeRYPJ:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskCommentActivity.class);
				intent.putExtra("regid", regid);
				intent.putExtra("taskid", taskid);
				startActivity(intent);
			}
			break;
		case R.id.typeXMZJ:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskSummaryActivity.class);
				intent.putExtra("taskid", taskid);
				startActivity(intent);
			}
			break;
		case R.id.typeRWTP:
			if(hasMember){
				intent = new Intent();
				intent.setClass(this, DoTaskPicAllActivity.class);
				intent.putExtra("taskid", taskid);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
}
