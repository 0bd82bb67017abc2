/*
 * Edits one customer's name, phone and sex, prefilled from the launching intent's extras, and
 * sends the change off the main thread. runAddCustomer checks the two text fields, shows the
 * loading dialog and starts a worker thread that calls the DAO, stores the raw reply in strUpdate
 * and posts arg1 1 to handler. handler parses that reply on the main thread. Each way out sets
 * result code 1 with a needReload flag the caller can read; the cancel buttons and a successful
 * save set it true, while the hardware back key reports whatever it holds, which is false here.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskUpdateCustomerDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskUpdateCustomerActivity extends BaseActivity {
	private DoTaskUpdateCustomerDAO dao;
	private String id;
	private String username;
	private String phone;
	private String sex;
	private String strUpdate;
	private RadioGroup sexRadioGroup;
	private JSONObject json;
	private boolean needReload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_update_customer);
		
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.cancle);
		viewUtil.setViewLister(R.id.submint);
		sexRadioGroup=(RadioGroup) findViewById(R.id.groupSex);
		
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		String jsonStr=intent.getStringExtra("json");
		// If the "json" extra cannot be parsed, the JSONException is only logged and json stays
		// null.
		try {
			json=new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		username=intent.getStringExtra("username");
		// The literal text "null" is treated like a missing extra, so a value stringified from
		// null never fills the field.
		if(username!=null&&!username.equals("null")){
			viewUtil.setEditViewText(R.id.editName, username);
		}
		phone=intent.getStringExtra("phone");
		if(phone!=null&&!phone.equals("null")){
			viewUtil.setEditViewText(R.id.editPhone, phone);
		}
		sex=intent.getStringExtra("sex");
		// Only the exact value "男" selects male; null, empty or any other value falls through to
		// female.
		if(sex!=null&&sex.equals("男")){
			sexRadioGroup.check(R.id.male) ;
		}else{
			sexRadioGroup.check(R.id.female) ;
		}
		needReload=false;
		dao=new DoTaskUpdateCustomerDAO();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		  // The result is set before super handles the key, so it is already in place when the
		  // activity finishes.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  Intent intent=new Intent(this,DoTaskMyCustomerActivity.class);
			  intent.putExtra("needReload", needReload);
			  setResult(1, intent);
		  }
		  return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageBack:
		case R.id.cancle:
			Intent intent=new Intent(this,DoTaskMyCustomerActivity.class);
			// Cancelling also reports needReload true, so the caller reloads even though nothing
			// was saved.
			needReload=true;
			intent.putExtra("needReload", needReload);
			setResult(1, intent);
			finish();
			break;
		case R.id.submint:
			runAddCustomer();
			break;
		}
	}
	
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there. arg1 1 means the update response is in strUpdate.
	 */
	Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// A reply without a boolean "success" key throws JSONException and ends in the
					// failure toast.
					JSONObject jsonobject = JSONHelper.JSONTokener(strUpdate);
					Boolean success=jsonobject.getBoolean("success");
					if(success){
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(DoTaskUpdateCustomerActivity.this,DoTaskMyCustomerActivity.class);
						needReload=true;
						intent.putExtra("needReload", needReload);
						setResult(1, intent);
						finish();
					}else{
						// On a refused update the server's "message" text is shown and the screen
						// stays open for another try.
						String message=jsonobject.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
					}
				
					
				
				break;

			}
		}
	};
	
	public void runAddCustomer(){
		if(isNetworkConnected()){
   		 // The visible loading dialog doubles as a guard, so a second tap cannot start another
   		 // request while one is running.
   		 if(!loading.isShowing()){
   			 // These locals are final so the worker thread can capture them; they shadow the
   			 // fields, which keep the values from the intent.
   			 final String username=viewUtil.getEditViewText(R.id.editName);
   			 if(username==null||username.equals("")){
   				 Toast.makeText(getApplicationContext(), "用户名必填", Toast.LENGTH_SHORT).show();
   				 return;
   			 }
   			 
   			 final String phone=viewUtil.getEditViewText(R.id.editPhone);
   			 if(phone==null||phone.equals("")){
   				 Toast.makeText(getApplicationContext(), "电话必填", Toast.LENGTH_SHORT).show();
   				 return;
   			 }
   			 
   			 loading.show();
   			 new Thread(){
   				 public void run(){
   					 // If neither radio button is checked, an empty string is sent as the sex.
   					 String sexstr="";
   					 if(sexRadioGroup.getCheckedRadioButtonId()==R.id.male){
   						 sexstr="男";
   					 }
   					 if(sexRadioGroup.getCheckedRadioButtonId()==R.id.female){
   						 sexstr="女";
   					 }
   					 // strUpdate is assigned before the message is posted, so the handler reads
   					 // the finished reply.
   					 strUpdate=dao.updateCustomer(id,username,sexstr,phone);
   						Message toMain = handler.obtainMessage();
   						toMain.arg1 = 1;
   						toMain.sendToTarget();
   				 }
   			 }.start();
   		 }
   	 }else {		
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	
}
