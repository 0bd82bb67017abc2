/*
 * Resets a password in two steps. One request asks for a verification code for the entered phone,
 * and another sends the code, the new password and the phone. Each call runs on a worker thread
 * that stores the raw reply in resVarCode or resString and posts arg1 3 or 2 to handler, which
 * parses it on the main thread. A successful code request starts a countdown thread that posts
 * arg1 4 every second. countdownMessage serves both as the button label and as the lock that
 * blocks new code requests until it is reset to "获取验证码".
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evbemex.zkq.dao.ForgetPassWordDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseActivity {
	private String resString;
	private String resVarCode;
	ForgetPassWordDAO dao;
	String countdownMessage;
	Button getVerCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_word);
		
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		getVerCode=(Button) findViewById(R.id.getVerCode);
		getVerCode.setOnClickListener(this);
		dao=new ForgetPassWordDAO();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageBack:
			finish();
			break;
		case R.id.submit:
			runForgetpassword();
			break;
		case R.id.getVerCode:
			// Ignore clicks while the countdown is running
			if(countdownMessage!=null&&!countdownMessage.equals("获取验证码")){
				
			}else{
				// Reached when no countdown has run yet (null) or after one has finished and
				// restored the label.
				runGetVerCode();
			}
			
			break;
		}
	}
	
	Handler handler = new Handler() {
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				loading.dismiss();
				
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					// A reply without a boolean "success" key is only logged; the dialog is
					// already gone, so the user sees no message.
					Boolean issucsses=res.getBoolean("success");
					if(issucsses){
						// The screen stays open after a successful reset.
						Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();
					}else{
						String message=res.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}	
				
				break;
			case 3:
				loading.dismiss();
				
					try {
						// The countdown starts only after a successful send, so after a failure
						// the button stays usable at once.
						Boolean success=JSONHelper.JSONTokener(resVarCode).getBoolean("success");
						if(success){
							Countdown();
						}else{
							Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						
						e1.printStackTrace();
					}
				
					
				
				break;
			case 4:
				getVerCode.setText(countdownMessage);
				break;
			}
		}
	};
	public void Countdown(){
		new Thread(){
			public void run(){
				// The label counts "60秒" down to "1秒", one post per second, then reverts; an
				// interrupted sleep is only logged and the loop goes on.
				for(int i=60;i>0;i--){
					try {
						countdownMessage = String.format("%d秒", i);
						Message toMain = handler.obtainMessage();
						toMain.arg1=4;
						toMain.sendToTarget();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				countdownMessage="获取验证码";
				Message toMain = handler.obtainMessage();
				toMain.arg1=4;
				toMain.sendToTarget();
			}
		}.start();
		
	}
	public void runGetVerCode(){
		if(isNetworkConnected()){
			if(!loading.isShowing()){
				final String phone=viewUtil.getEditViewText(R.id.editPhone);
				// An empty phone only shows a toast and no request is made.
				if(phone.equals("")){
					Toast.makeText(getApplicationContext(), "手机号必填", Toast.LENGTH_SHORT).show();
				}else{

					loading.show();
					new Thread() {
						public void run() {
					
							resVarCode = dao.getVerCode(phone);
							Message toMain = handler.obtainMessage();
							toMain.arg1=3;
							toMain.sendToTarget();
						}
					}.start();
				}
				
			}
		}else {		
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void runForgetpassword(){
		if(isNetworkConnected()){
			if(!loading.isShowing()){
				final String validcode=viewUtil.getEditViewText(R.id.editVerCode);
				final String password=viewUtil.getEditViewText(R.id.editNewPW);
				String repassword=viewUtil.getEditViewText(R.id.editRePW);
				// suggest collects every failed check, separated by newlines, so one toast lists
				// all problems; for example, an empty code and mismatched passwords give
				// "验证码必填\n密码不一致".
				String suggest="";
				if(validcode.equals("")){
					suggest=suggest+"验证码必填";
				}
				if(password.equals("")){
					if(suggest.equals("")){
						suggest=suggest+"密码不可为空";
					}else{
						suggest=suggest+"\n密码不可为空";
					}	
				}
				// This check also runs when the password is empty; two empty password fields are
				// equal, so only the empty-password message appears.
				if(!password.equals(repassword)){
					if(suggest.equals("")){
						suggest=suggest+"密码不一致";
					}else{
						suggest=suggest+"\n密码不一致";
					}
				}
				if(!suggest.equals("")){
					Toast.makeText(getApplicationContext(), suggest, Toast.LENGTH_SHORT).show();
				}else{
					loading.show();
					new Thread() {
						public void run() {
							// The phone is read inside the worker at send time and is not checked
							// in this method, so an empty phone field is still sent.
							String phone=viewUtil.getEditViewText(R.id.editPhone);
							resString = dao.forgetpassword(validcode, password, phone);
							Message toMain = handler.obtainMessage();
							toMain.arg1=2;
							toMain.sendToTarget();
						}
					}.start();
				}
				
			}
		}else {		
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
}
