/*
 * Lets the user pick free time as either weekdays or weekends and submit it. The current value
 * arrives in the "data" extra, sets one of the two check icons and is kept in freeTime, which taps
 * on the two rows then overwrite. Submit sends freeTime through SelfSetDAO on a worker thread, and
 * the main-thread handler reports the reply; only a successful reply sets needReload. Leaving by
 * the back icon or the back key returns needReload and freeTime to the caller with result code 1.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置空闲时间
 * 
 */
public class PersonalSetFreeTimeActivity extends BaseActivity {
	ImageView weekend;
	ImageView workday;
	/**
	 * False until a submit succeeds; tells the caller whether it must reload its data.
	 */
	boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set_free_time);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.relweekend);
		viewUtil.setViewLister(R.id.relworkday);
		weekend = (ImageView) findViewById(R.id.weekend);
		workday = (ImageView) findViewById(R.id.workday);

		dao = new SelfSetDAO();

		// 加载数据
		freeTime = getIntent().getStringExtra("data");
		// A missing extra and the literal text "null" both become "", meaning nothing is chosen
		// yet.
		if (freeTime == null || freeTime.equals("null")) {
			freeTime = "";
		}
		// Any non-empty value other than "工作日" checks the weekend icon, so "双休日" checks weekend.
		if (freeTime != null && !freeTime.equals("")) {
			if (freeTime.equals("工作日")) {
				workday.setImageResource(R.drawable.check2);
			} else {
				weekend.setImageResource(R.drawable.check2);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalSetFreeTimeActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			it.putExtra("data", freeTime);
			// The result is set before super.onKeyDown, which finishes the activity on back, so
			// the caller still receives it.
			setResult(1, it);
		}
		return super.onKeyDown(keyCode, event);
	}

	SelfSetDAO dao;
	String resString;
	/**
	 * The current choice, "" when none; written on the main thread and read by the worker thread
	 * when it sends.
	 */
	String freeTime;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				JSONObject json;
				try {
					json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						// The reload flag stays true for the rest of this screen, even if a later
						// submit fails.
						needReload = true;
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent it = new Intent(PersonalSetFreeTimeActivity.this, SelfSetActivity.class);
			it.putExtra("needReload", needReload);
			// The data extra is freeTime as currently chosen, whether or not that choice was
			// submitted.
			it.putExtra("data", freeTime);
			setResult(1, it);
			finish();
			break;
		case R.id.submit:
			runSetFreetime();
			break;
		case R.id.relworkday:// 工作日
			freeTime = "工作日";
			// Each row checks its own icon and clears the other, so at most one icon shows as
			// checked.
			workday.setImageResource(R.drawable.check2);
			weekend.setImageResource(R.drawable.check1);
			break;
		case R.id.relweekend:// 双休日
			freeTime = "双休日";
			weekend.setImageResource(R.drawable.check2);
			workday.setImageResource(R.drawable.check1);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交空闲时间
	 */
	public void runSetFreetime() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				// freeTime cannot be null here because onCreate replaced null with "".
				if (freeTime.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择空闲时间", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// freeTime is read when the thread runs, so a choice changed during
							// the request is what gets sent.
							resString = dao.setFreeTime(getCurrentUser().getId(), freeTime);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
