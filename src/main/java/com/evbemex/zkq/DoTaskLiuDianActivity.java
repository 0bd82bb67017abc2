/*
 * Lets the user record a customer against a task (name, sex, phone and an optional date range) and
 * submit it to the server. onCreate reads the task extras, shows the task name and icon, and turns
 * the type extra, a JSON array of labels, into small coloured tag views. The two date buttons open
 * DateSelectActivity with request codes 1 and 2, and onActivityResult stores the returned dates in
 * dateA and dateZ. runAddCustomer validates the form and sends it from a worker thread that leaves
 * the reply in strAdd, and handler shows the result on the main thread.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskLiuDianDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskLiuDianActivity extends BaseActivity {
	private String taskid;
	private String url;
	private String name;
	private String regid;
	private String type;
	/**
	 * Compared against a label in runAddCustomer to choose the record kind and whether dates are
	 * sent; it is also passed on to DoTaskMyCustomerActivity.
	 */
	private String cusType;
	private String strAdd;
	private RadioGroup sex;
	private DoTaskLiuDianDAO dao;
	/**
	 * dateA and dateZ are null until a date is picked, and are set back to null after a successful
	 * submit.
	 */
	private String dateA; 
	private String  dateZ; 
	private LinearLayout linearLab;
	
	/**
	 * Runs on the main thread. arg1 == 1 carries the addCustomer reply that the worker thread left
	 * in strAdd.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// If success cannot be read as a boolean, the catch shows a failure toast and
					// the form is left as it is.
					JSONObject jsonobject = JSONHelper.JSONTokener(strAdd);
					Boolean boolUpdate = jsonobject.getBoolean("success");
					// On success the form is reset for the next entry: name, phone and both dates
					// are cleared, and the sex choice is kept.
					if (boolUpdate) {
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
						viewUtil.setEditViewText(R.id.editName, "");
						viewUtil.setEditViewText(R.id.editPhone, "");
						viewUtil.setButtonText(R.id.btnDateA, "");
						viewUtil.setButtonText(R.id.btnDateZ, "");
						dateA = null;
						dateZ = null;
					}else{
						// On failure the server's message text is shown and the form is kept for
						// correction.
						String strFailure = jsonobject.getString("message");
						Toast.makeText(getApplicationContext(), strFailure, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_liu_dian);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.cancle);
		viewUtil.setViewLister(R.id.submint);
		viewUtil.setViewLister(R.id.imgMyCus);
		viewUtil.setViewLister(R.id.btnDateA);
		viewUtil.setViewLister(R.id.btnDateZ);
		sex = (RadioGroup) findViewById(R.id.groupSex);
		linearLab = (LinearLayout) findViewById(R.id.linearLab);
		dao = new DoTaskLiuDianDAO();
		Intent intent = getIntent();
		 taskid = intent.getStringExtra("taskid");
		  url = intent.getStringExtra("url");
		  name = intent.getStringExtra("name");
		  regid = intent.getStringExtra("regid");
		  type = intent.getStringExtra("type");
		  cusType = intent.getStringExtra("cusType");
		  
		  viewUtil.setTextView(R.id.textProName, name);
		  viewUtil.loadImageViewByUrlForCircle(R.id.imgTaskType, url, 4, R.drawable.default_task);
		  JSONArray labarr;
		try {
			// type must hold a JSON array of label strings; if it does not parse, the exception is
			// only logged and no tags are shown.
			labarr = new JSONArray(type);
			// Clears any tags already in the layout before adding one per label.
			linearLab.removeAllViews();
			String strlab = "";
			// Each known label gets a TextView with its own background and text colour pair;
			// labels that match no branch add nothing. Two labels share the task_type_back6 and
			// text_type_6 pair.
			for (int i = 0; i < labarr.length(); i++) {
				String str = labarr.getString(i);
				if (i == 0) {
					strlab = str;
				} else {
					strlab = strlab + "," + str;
				}
				if (str.equals("广告派单")) {
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back2);
				tv.setTextSize(10);
				tv.setText("广告派单");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_2));
				linearLab.addView(tv);
			}else if (str.equals("APP装机")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back5);
				tv.setTextSize(10);
				tv.setText("APP装机");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_5));
				linearLab.addView(tv);
			}else if (str.equals("客户留电")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back3);
				tv.setTextSize(10);
				tv.setText("客户留电");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_3));
				linearLab.addView(tv);
			}else if (str.equals("关注公众号")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back4);
				tv.setTextSize(10);
				tv.setText("关注公众号");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_4));
				linearLab.addView(tv);
			}else if (str.equals("案场拉访")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back6);
				tv.setTextSize(10);
				tv.setText("案场拉访");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_6));
				linearLab.addView(tv);
			}else if (str.equals("电话销售")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back7);
				tv.setTextSize(10);
				tv.setText("电话销售");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_7));
				linearLab.addView(tv);
			}else if (str.equals("促销推广")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back1);
				tv.setTextSize(10);
				tv.setText("促销推广");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_1));
				linearLab.addView(tv);
			}else if (str.equals("展会礼仪")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back8);
				tv.setTextSize(10);
				tv.setText("展会礼仪");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_8));
				linearLab.addView(tv);
			}else if (str.equals("商户拓展")){
				TextView tv= new TextView(this);
				tv.setBackgroundResource(R.drawable.task_type_back6);
				tv.setTextSize(10);
				tv.setText("商户拓展");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 4, 0);
				tv.setLayoutParams(layoutParams);
				tv.setTextColor(getResources().getColor(R.color.text_type_6));
				linearLab.addView(tv);
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the start date and 2 the end date; when no data comes back, the
        // earlier date and button text stay.
        switch (requestCode) {
            case 1:
                if (data != null) {
                	dateA = data.getStringExtra("date");
                	viewUtil.setButtonText(R.id.btnDateA, dateA);
                }
                break;
            case 2:
                if (data != null) {
                	dateZ = data.getStringExtra("date");
                	viewUtil.setButtonText(R.id.btnDateZ, dateZ);
               }
                break;
        }
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imgMyCus:
			// Opens DoTaskMyCustomerActivity for this task with the same cusType.
			Intent intentc = new Intent();
			intentc.setClass(DoTaskLiuDianActivity.this, DoTaskMyCustomerActivity.class);
			intentc.putExtra("cusType", cusType);
			intentc.putExtra("taskid", taskid);
			startActivity(intentc);
			break;
		case R.id.btnDateA:
			Intent intenta = new Intent();
			intenta.setClass(DoTaskLiuDianActivity.this, DateSelectActivity.class);
			startActivityForResult(intenta, 1);
			break;
		case R.id.btnDateZ:
			Intent intentZ = new Intent();
			intentZ.setClass(DoTaskLiuDianActivity.this, DateSelectActivity.class);
			startActivityForResult(intentZ, 2);
			break;
		// Clears the name and phone fields and the sex choice. The chosen dates stay.
		case R.id.cancle:
			sex.clearCheck();
			viewUtil.setEditViewText(R.id.editName, "");
			viewUtil.setEditViewText(R.id.editPhone, "");
			break;
		case R.id.submint:
		    runAddCustomer();
			break;
		default:
			break;
		}
	}
	
	public void runAddCustomer(){
		// The checks run in order and stop at the first failure: network, no request already
		// running, name filled, phone filled, then phone length. Only the length is checked, not
		// the characters: a 10-character phone passes and a 9-character one is rejected.
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String username = viewUtil.getEditViewText(R.id.editName);
				if(username==null|username.equals("")){
					Toast.makeText(getApplicationContext(), "用户名必填", Toast.LENGTH_SHORT).show();
				}else{
					final String phone = viewUtil.getEditViewText(R.id.editPhone);
					if(phone==null|phone.equals("")){
						Toast.makeText(getApplicationContext(), "电话必填", Toast.LENGTH_SHORT).show();
					}else{
						if (phone.length()!=11&&phone.length()!=7&&phone.length()!=8&&phone.length()!=10) {
							Toast.makeText(getApplicationContext(), "电话位数不对", Toast.LENGTH_SHORT).show();
						}else{
							// The loading dialog shown here blocks further submits until handler
							// dismisses it.
							loading.show();
							new Thread() {
								public void run() {
									// Sex stays empty when neither radio button is checked.
									String sexstr = "";
									if (sex.getCheckedRadioButtonId() == R.id.male) {
										sexstr = "男";
									}if (sex.getCheckedRadioButtonId() == R.id.female) {
										sexstr = "女";
									}
									// When cusType matches this label, the record goes as kind 1
									// with both dates, which are still null if none was picked;
									// any other cusType goes as kind 2 with empty dates. The
									// current user id fills both of the first two arguments.
									if (cusType.equals("留电")) {
										strAdd = dao.addCustomer(getCurrentUser().getId(),getCurrentUser().getId(), taskid,username, sexstr, phone,"1",dateA,dateZ);
									}else{
										strAdd = dao.addCustomer(getCurrentUser().getId(),getCurrentUser().getId(), taskid,username, sexstr, phone,"2","","");
									}
									// handler reads strAdd only after this message arrives, so the
									// write above happens before the parse.
									Message msg = handler.obtainMessage();
									msg.arg1 = 1;
									msg.sendToTarget();
								}
							}.start();
						}
					}
				}
		    }
			
	    }else{
	    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	    }
	}
}
