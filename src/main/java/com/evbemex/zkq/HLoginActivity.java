/*
 * Runs the login screen, which signs in either with a typed username and password or with WeChat,
 * QQ or Sina through the Umeng social SDK. Both kinds of login call LoginDAO on a worker thread
 * and store the raw reply in resString. The worker then posts a message whose arg1 tells the
 * main-thread handler how to parse it: 1 means password login and 2 means third-party login. A
 * successful reply becomes the current User, sets needReload and leaves through goHome. If a
 * stored user id already exists when the screen is created, it goes straight to HomeActivity.
 */
package com.evbemex.zkq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evbemex.zkq.dao.LoginDAO;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.global.Config;
import com.evbemex.zkq.util.JSONHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HLoginActivity extends BaseActivity {

	/**
	 * One shared SDK controller, used to start OAuth and fetch user info, and again in
	 * onActivityResult to look up the SSO handler for the returned request code.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	UMWXHandler wxHandler;
	Context mContext;
	
	/**
	 * The SDK user-info callbacks fill in these four fields, and the worker started by
	 * runLoginForThirdPlatform reads them. They must be set before that method is called.
	 */
	private String id;
	private String header;
	private String name;
	private String type;

	
	LoginDAO dao;
	/**
	 * The worker thread writes this, and the handler reads it only after the message that the
	 * worker posts once the write is done.
	 */
	String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hlogin);

		viewUtil.setViewLister(R.id.button1);
		viewUtil.setViewLister(R.id.button2);
		viewUtil.setViewLister(R.id.button3);
		viewUtil.setViewLister(R.id.button4);
		viewUtil.setViewLister(R.id.button5);
		viewUtil.setViewLister(R.id.haveALook);
		viewUtil.setViewLister(R.id.btnlogin);
		mContext = this; 
		// The WeChat and QQ handlers are registered here, before any button can call
		// doOauthVerify. Sina is set on the controller config instead.
		wxHandler = new UMWXHandler(this,Config.weixin_appid,Config.weixin_appSecret);
		wxHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, Config.qq_appid, Config.qq_zone_appkey);
	    qqSsoHandler.addToSocialSDK();   
	    
	    mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		dao = new LoginDAO();
		
		// An id that is empty or ends in "null", such as the text "null", counts as no user. Only
		// a real stored id skips the login screen.
		User user = getCurrentUser();
		String uid = user.getId();
		if(uid != null && !uid.equals("") && !uid.endsWith("null")){
			Intent aintent = new Intent(this, HomeActivity.class);
			startActivity(aintent);
			this.finish();
		}
	}

	/**
	 * Stays null until a login succeeds or the register screen returns a value. It is sent back to
	 * Home in the result intent.
	 */
	Boolean needReload;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    /** 使用SSO授权必须添加如下代码 */
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
	    
	    // getSsoHandler returns null for request codes the SDK did not start, such as 100, so only
	    // SDK results are forwarded.
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	    
	    // Request code 100 is the register screen started from button4. If it reports needReload,
	    // registration counts as a login and this screen exits.
	    if(requestCode == 100 && data != null){
	    	needReload = data.getBooleanExtra("needReload", false);
	    	if(needReload){
	    		goHome();
	    	}
	    }
	    
	}
	
	/**
	 * Opened for a result (by Home's tabs), hands needReload back to the caller, as the back key
	 * does; opened from the launcher, starts Home.
	 */
	void goHome() {
		Intent aintent = new Intent(this, HomeActivity.class);
		if (getCallingActivity() != null) {
			aintent.putExtra("needReload", needReload);
			// Uses result code 1, the same code the back key sets, so the caller sees both ways
			// out alike.
			setResult(1, aintent);
		} else {
			startActivity(aintent);
		}
		finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gives the caller the same result as goHome's for-result path, with needReload
        // included, then finishes. The key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent aintent = new Intent(this, HomeActivity.class);
        	aintent.putExtra("needReload", needReload);
        	this.setResult(1, aintent);
        	Intent aintent2 = new Intent(this, HomeActivity.class);
        	aintent2.putExtra("needReload", needReload);
        	this.setResult(1, aintent2);
        	this.finish(); 
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button4:
			Intent intent2 = new Intent();
			intent2.setClass(this, RegisterActivity.class);
			this.startActivityForResult(intent2, 100);
			break;
		case R.id.button5:
			Intent intent3 = new Intent();
			intent3.setClass(this, ForgetPassWordActivity.class);
			this.startActivity(intent3);
			break;
		case R.id.btnlogin:
            this.runLogin();
			break;
		case R.id.haveALook:
			goHome();
        	break;
		case R.id.button1:
			// WeChat: once auth completes, the user info is fetched and the first account whose
			// platform is "wxsession" supplies the id, avatar, name and type. break stops at that
			// first match. If no account matches, nothing further happens and no message is shown.
			mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener(){
			    @Override
			    public void onCancel(SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onComplete(Bundle value, SHARE_MEDIA platform) {
			    	 Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
			    	 mController.getUserInfo(HLoginActivity.this, new SocializeListeners.FetchUserListener(){

							@Override
							public void onStart() {
								
							}

							@Override
							public void onComplete(int status, SocializeUser arg1) {
								if (status == 200 && arg1 != null) {
									List<SnsAccount> list = arg1.mAccounts;
									if(list.size()>0){
										Iterator<SnsAccount> it = list.iterator();
										while(it.hasNext()){
											SnsAccount s = it.next();
											if(s.getPlatform().equals("wxsession")){
												id=s.getUsid();
												header=s.getAccountIconUrl();
												name=s.getUserName();
												type=s.getPlatform();
												runLoginForThirdPlatform();
												break;
											}
										}
									}
								}
							}
				    	 
			         });
			    }

			    @Override
			    public void onError(SocializeException e, SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onStart(SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
			    }
			});
			break;
		case R.id.button2:
			// QQ works the same way as the WeChat case, but it matches the platform string "qq".
			mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener(){
			    @Override
			    public void onCancel(SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onComplete(Bundle value, SHARE_MEDIA platform) {
			    	 Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
			    	 mController.getUserInfo(HLoginActivity.this, new SocializeListeners.FetchUserListener(){

							@Override
							public void onStart() {
								
							}

							@Override
							public void onComplete(int status, SocializeUser arg1) {
								if (status == 200 && arg1 != null) {
									List<SnsAccount> list = arg1.mAccounts;
									if(list.size()>0){
										Iterator<SnsAccount> it = list.iterator();
										while(it.hasNext()){
											SnsAccount s = it.next();
											if(s.getPlatform().equals("qq")){
												id=s.getUsid();
												header=s.getAccountIconUrl();
												name=s.getUserName();
												type=s.getPlatform();
												runLoginForThirdPlatform();
												break;
											}
										}
									}
								}
							}
				    	 
			         });
			    }

			    @Override
			    public void onError(SocializeException e, SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onStart(SHARE_MEDIA platform) {
			        Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
			    }
			});
			break;
		case R.id.button3:
			// Sina: the toast only reflects whether the bundle holds a uid, and user info is
			// fetched either way. The id gets a suffix, so usid "12345" is sent as "12345sina".
			mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener(){
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
						Toast.makeText(HLoginActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(HLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					}
					
					 mController.getUserInfo(HLoginActivity.this, new SocializeListeners.FetchUserListener(){

							@Override
							public void onStart() {
								
							}

							@Override
							public void onComplete(int status, SocializeUser arg1) {
								if (status == 200 && arg1 != null) {
									List<SnsAccount> list = arg1.mAccounts;
									if(list.size()>0){
										Iterator<SnsAccount> it = list.iterator();
										while(it.hasNext()){
											SnsAccount s = it.next();
											if(s.getPlatform().equals("sina")){
												id=s.getUsid()+"sina";
												header=s.getAccountIconUrl();
												name=s.getUserName();
												type=s.getPlatform();
												runLoginForThirdPlatform();
												break;
											}
										}
									}
								}
							}
				    	 
			         });
				}

				@Override
				public void onError(SocializeException error, SHARE_MEDIA platform) {
					
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					
				}

				@Override
				public void onStart(SHARE_MEDIA platform) {
					
				}
				
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Checks that the network is up and both fields are filled, then logs in on a worker thread.
	 * arg1 = 1 routes the reply to the password branch of the handler.
	 */
	public void runLogin() {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		} else {
			// While the loading dialog is showing, a request is already running, so further taps
			// are ignored instead of starting a second thread.
			if (!loading.isShowing()) {
				String prompt = "";
				final String username = viewUtil.getEditViewText(R.id.textCode);
				if (username == null || username.equals("")) 
					prompt += "用户名不可为空\n";
				final String password = viewUtil.getEditViewText(R.id.textPassWord);
				if (password == null || password.equals(""))
					prompt += "密码不可为空\n";
				// prompt is still the original empty literal only when no check added a message.
				// If both fields are blank, the two messages end up joined by one newline because
				// the trailing "\n" is removed.
				if (prompt != "") {
					prompt = prompt.substring(0, prompt.length() - 1);
					Toast.makeText(getApplicationContext(), prompt,
							Toast.LENGTH_SHORT).show();
				} else {
					loading.show();					
					new Thread() {

						@Override
						public void run() {
							// getVersion is called here on the worker thread, and the app's
							// versionName is sent with the credentials.
							resString = dao.Login(username, password, getVersion());
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}

					}.start();
				}
			}
		}
	}
	
	/**
	 * Runs no field checks and reads the id, name, header and type left by the SDK callback. If
	 * the loading dialog is already up, the call does nothing.
	 */
	public void runLoginForThirdPlatform() {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		} else {
			if (!loading.isShowing()) {
				
					loading.show();					
					new Thread() {

						@Override
						public void run() {
							resString = dao.LoginForThirdPlatform(id, name, header, type);
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}

					}.start();
				
			}
		}
	}

	/**
	 * This handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there. That allows it to dismiss the dialog and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				// A reply that will not parse, or a data object missing any of the keys read
				// below, throws JSONException and shows the generic failure toast. If success is
				// false, the server's message is shown instead.
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						JSONObject data = res.getJSONObject("data");
						User user = new User();
						user.setId(data.getString("id"));
						user.setUserName(data.getString("username"));
						user.setPhone(data.getString("phone"));
						user.setInvitecode(data.getString("invitecode"));
						user.setName(data.getString("name"));
						user.setCity(data.getString("city"));
						user.setSex(data.getString("sex"));
						user.setCandomanage(data.getBoolean("candomanage"));						
						user.setAvatarurl(data.getString("avatarurl"));
						setUser(user);
						// needReload is set before goHome so the caller, or the result intent,
						// tells Home to refresh for the new user.
						needReload = true; 
						goHome();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Third-party replies are parsed exactly like password replies, and the user is stored
			// from the same keys.
			case 2:
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						JSONObject data = res.getJSONObject("data");
						User user = new User();
						user.setId(data.getString("id"));
						user.setUserName(data.getString("username"));
						user.setPhone(data.getString("phone"));
						user.setInvitecode(data.getString("invitecode"));
						user.setName(data.getString("name"));
						user.setCity(data.getString("city"));
						user.setSex(data.getString("sex"));
						user.setCandomanage(data.getBoolean("candomanage"));						
						user.setAvatarurl(data.getString("avatarurl"));
						setUser(user);
						needReload = true; 
						goHome();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Returns the installed versionName. If the package lookup fails, it returns the exception's
	 * message instead, so the login request still carries a value.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager;
			PackageInfo info;
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = e.getMessage();
		}
		return versionName;
	}

}
