/*
 * Shows the current user's name, phone, avatar and the two level numbers passed in the launching
 * intent, then asks the server whether the user has already applied for management rights. Each
 * network call runs on a new thread that stores the raw reply in resString and posts a message
 * whose arg1 tells the handler which reply it is: 1 for the status query, 2 for the application.
 * The handler runs on the main thread, hides the loading dialog and updates the submit button or
 * the level views from that reply. The status query starts from onCreate; the application starts
 * from the submit button.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evbemex.zkq.dao.ApplyAssistantDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAssistantActivity extends BaseActivity{
	ApplyAssistantDAO dao;
	Button submit;
	/**
	 * Raw reply of the last network call, shared by both requests: the worker thread writes it
	 * before posting its message, and the handler reads it.
	 */
	String resString;
    int managelevel;
    int beelevel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_assistant);
		viewUtil.setViewLister(R.id.imageBack);
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		viewUtil.setTextView(R.id.textName, getCurrentUser().getUserName());
		viewUtil.setTextView(R.id.textPhone, getCurrentUser().getPhone());
		viewUtil.loadImageViewByUrlForCircle(R.id.imageHeader, getCurrentUser().getAvatarurl(), 30);

		dao = new ApplyAssistantDAO();
		Intent intent = getIntent();
		// A missing extra defaults to 0, so the label then reads V0.
		beelevel = intent.getIntExtra("beelevel", 0);
		viewUtil.setTextView(R.id.textLevelBee, "V" + beelevel);
		
		managelevel = intent.getIntExtra("managelevel", 0);
		viewUtil.setTextView(R.id.textLevelBigBee, "V" + managelevel);
		
		runGetCanDoManage();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageBack:
				finish();
				break;
			case R.id.submit:
				runApplyCanDoManage();
				break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects which reply resString holds: 1 comes from runGetCanDoManage, 2 from
			// runApplyCanDoManage.
			switch (msg.arg1) {
			
			case 1:// 查询管理级别是否申请过
				loading.dismiss();
				// resString为 0为正在审批 1为审批通过 -1未申请过
				if (!resString.equals("-1")) {
					if (resString.equals("0")) {
						submit.setEnabled(false);
						submit.setText("审批中");
						submit.setTextColor(getResources().getColor(R.color.text_grey_e));
						submit.setBackgroundResource(R.drawable.btn_apply_assi_disable);
					} else if(resString.equals("1")){
						findViewById(R.id.textLevelBigBee).setVisibility(View.VISIBLE);
						findViewById(R.id.bigbee).setVisibility(View.VISIBLE);
						// Marks the cached user as a manager and stores it back in the app, so
						// screens that read the user from the app see the new right.
						getCurrentUser().setCandomanage(true);
						getApp().setUser(getCurrentUser());
						viewUtil.setTextView(R.id.textView3, "恭喜您，您已有管理权限!");
						submit.setVisibility(View.GONE);
					}
				}
				break;
			case 2://申请管理级别
				loading.dismiss();
				try {
					// The application reply is JSON with a boolean success; on failure its message
					// field is shown. A reply that throws JSONException is only logged and the
					// screen stays unchanged.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						submit.setEnabled(false);
						submit.setText("审批中");
						submit.setBackgroundResource(R.drawable.btn_apply_assi_disable);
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
		}
	};
	
	/**
	 * 查询管理级别是否申请过
	 */
	public void runGetCanDoManage(){
		if (isNetworkConnected()) {
			// The loading dialog doubles as a busy flag: while it shows, no second request starts,
			// so repeated taps do nothing until the handler dismisses it.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						// Runs off the main thread because the DAO call reaches the server.
						resString = dao.getCanDoManage(getCurrentUser().getId());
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
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 申请管理级别
	 */
	public void runApplyCanDoManage() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
							@Override
							public void run() {
								resString = dao.applyCanDoManage(getCurrentUser().getId());
								Message msg = handler.obtainMessage();
								msg.arg1 = 2;
								msg.sendToTarget();
							}
						}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
