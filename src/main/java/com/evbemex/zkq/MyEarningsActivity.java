/*
 * Shows the user's name, phone and avatar, their cash record list, the total amount and a withdraw
 * button. runGetUserCashRecordList clears the list, shows the loading dialog and fetches every
 * record on a worker thread. The worker stores the reply in resString, and the handler parses it
 * on the UI thread to fill the list, set the total and enable the button only when a payment
 * account is bound. Returning from the account-binding screen with needReload set to true runs the
 * load again.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evbemex.zkq.adapter.MyEarningsAdapter;
import com.evbemex.zkq.dao.MyEarningsDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.view.NoScrollListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEarningsActivity extends BaseActivity {
	private NoScrollListView listEarings;
	private MyEarningsAdapter adapter;
	private MyEarningsDAO dao;
	/**
	 * Written by the worker thread before it posts its message and read by the handler afterwards,
	 * so it holds only the latest reply.
	 */
	private String resString;
	Button buttonSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_my_earnings);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.boundCardType);
		viewUtil.setButtonLister(R.id.buttonSubmit);
		listEarings=(NoScrollListView) findViewById(R.id.listEarings);
		adapter=new MyEarningsAdapter(this);
		listEarings.setSelector(R.color.transparency);
		buttonSubmit=(Button) findViewById(R.id.buttonSubmit);
		if(getCurrentUser().getName()!=null){
			// Removes the literal text "null" wherever it appears, so a name of "null" shows as
			// empty.
			viewUtil.setTextView(R.id.textName, getCurrentUser().getName().replace("null", ""));
		}
		if(getCurrentUser().getPhone()!=null){
			viewUtil.setTextView(R.id.textPhone,getCurrentUser().getPhone().replace("null", ""));
		}		
		viewUtil.loadImageViewByUrlForCircle(R.id.imageHeader, getCurrentUser().getAvatarurl(),30);	
		dao=new MyEarningsDAO();
		listEarings.setAdapter(adapter);
		runGetUserCashRecordList();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	        // Request code 1 comes only from the boundCardType click. The list is reloaded only
	        // when the result intent carries needReload as true, and a result with no intent is
	        // ignored.
	        case 1: 
	        	if(data!=null){
                    Boolean needReload = data.getBooleanExtra("needReload",false); 
                    if(needReload){              	
	                    runGetUserCashRecordList();
                    }
	        	}
                break;
	        default:
                break;
	        }
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		// The braces scope this intent so that the next case can declare its own.
		case R.id.buttonSubmit:{
			Intent intent = new Intent();
			intent.setClass(this, WithdrawActivity.class);
			startActivity(intent);
			break;}
		case R.id.boundCardType:
			Intent intent = new Intent();
			intent.setClass(this, BoundZfbActivity.class);
			startActivityForResult(intent, 1);
			break;		
		default:
			break;
		}
	}
	public void runGetUserCashRecordList() {
		if (isNetworkConnected()) {
			// While the loading dialog shows, the call does nothing at all, including not clearing
			// the list.
			if (!loading.isShowing()) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				loading.show();
				Thread myThread=new Thread(){
					public void run() {				
				        // Page "1" with a size of "100000" asks for the whole record list in one
				        // request.
				        resString=dao.getUserCashRecordList(getCurrentUser().getId(), "1", "100000");
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				};
				myThread.start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
		}
	}		
	   Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);	
	            switch(msg.arg1){
	            case 1:
	         	loading.dismiss();
				try {
					JSONObject json=JSONHelper.JSONTokener(resString);
					// The list part is skipped when the field reads as the text "null"; line2 is
					// then left as the layout set it.
					if(!json.getString("cashrecordlist").equals("null")){
						List<JSONObject> cashrecordlist=JSONHelper.JSONArray(json.getString("cashrecordlist"));
						adapter.addAll(cashrecordlist);
						adapter.notifyDataSetChanged();
						findViewById(R.id.line2).setVisibility(View.VISIBLE);
					}
					// If parsing fails from here on, the records already added stay, but the total
					// and the button state are not updated.
					double CashrecordValue=json.getDouble("CashrecordValue");
					viewUtil.setTextView(R.id.textCashrecordValue, DataFormat.formatDouble(CashrecordValue , "#0.##")+"元");
					boolean isBindingOfPayment=json.getBoolean("isBindingOfPayment");
					// Withdrawal is enabled only when the reply says a payment account is bound;
					// otherwise the button is disabled and gets a different background.
					if(isBindingOfPayment){
						buttonSubmit.setEnabled(true);
						buttonSubmit.setBackgroundResource(R.drawable.btn_withdraw_earings);
					}else{
						buttonSubmit.setEnabled(false);
						buttonSubmit.setBackgroundResource(R.drawable.sign_bk2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            	break;
	            }
	        }
	    };  
}
