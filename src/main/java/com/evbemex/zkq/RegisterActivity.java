/*
 * Registers a new account, then logs it in. `onCreate` loads the career list into the spinner. The
 * user can request an SMS code, which starts a 60-second countdown on the button, and can pick a
 * city through `CityListActivity` (request code 1). Submitting validates every field in a fixed
 * order and sends the registration. On success, the same phone and password are used to log in,
 * the resulting `User` is stored with `setUser`, and the activity finishes with `needReload` true.
 * Each network call runs on its own thread, leaves its reply in a shared field, and posts a
 * message whose arg1 (1 to 5) tells `handler` which reply to process.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.evbemex.zkq.dao.LoginDAO;
import com.evbemex.zkq.dao.RegisterDAO;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private RegisterDAO dao;
	/**
	 * `resString` carries both the career list reply (arg1 1) and the login reply (arg1 5);
	 * `registString` carries the registration reply (arg1 2).
	 */
	private String resString, registString;
	/**
	 * Reply to the code request, read by `handler` case 3.
	 */
	private String resVarCode;
	/**
	 * One map per career, each with a single "type" key; it backs the spinner and stays null until
	 * the career list has loaded.
	 */
	List<Map<String, ?>> list;
	private Spinner spinnerType;
	private RelativeLayout relComCode;
	CheckBox agree;
	/**
	 * Set only from the city list result in `onActivityResult`; `runRegister` refuses to submit
	 * while it is null or empty.
	 */
	private String city;
	boolean needReload;
	/**
	 * Current label of the code button. It is null before any countdown, "获取验证码" once a countdown
	 * ends, and "N秒" while one runs; only the first two states allow a new request.
	 */
	String countdownMessage;
	LoginDAO daoLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.register);
		viewUtil.setViewLister(R.id.getVerCode);
		viewUtil.setViewLister(R.id.useragree);
		viewUtil.setViewLister(R.id.relativeLayout8);
		daoLogin = new LoginDAO();
		relComCode=(RelativeLayout) findViewById(R.id.relativeLayout9);
		agree=(CheckBox) findViewById(R.id.agree);
		dao = new RegisterDAO();
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		// `list` is assigned before the adapter is set, so `position` indexes it directly. The
		// team code row appears only for the career "团队成员", which matches the extra check in
		// `runRegister`.
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (list.get(position).get("type").toString()
						.equals("团队成员"))
					relComCode.setVisibility(View.VISIBLE);
				else
					relComCode.setVisibility(View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		needReload=false;
		// The career list is requested as soon as the screen opens, so the spinner is filled
		// before the user reaches it.
		runGetCareer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	Intent resultIntent = new Intent(this, SelfSetActivity.class);
			resultIntent.putExtra("needReload", needReload);
			setResult(1, resultIntent);
	    }
	    return super.onKeyDown(keyCode, event);
	 }
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			Intent resultIntent = new Intent(this, SelfSetActivity.class);
			resultIntent.putExtra("needReload", needReload);
			setResult(1, resultIntent);
			finish();
			break;
		case R.id.useragree:
			Intent intent = new Intent();
			intent.setClass(this, AccountAgreeActivity.class);
			startActivity(intent);
			break;
		case R.id.getVerCode:
			// Taps during a running countdown are ignored because the label then reads like "42秒".
			if (countdownMessage==null||countdownMessage.equals("获取验证码") ) {
				getVerCode();
			}
			break;
		case R.id.relativeLayout8:
			Intent inte = new Intent();
			inte.setClass(this, CityListActivity.class);
			// Request code 1 is the value `onActivityResult` matches to read the chosen city.
			startActivityForResult(inte, 1);
			break;
		case R.id.register:
			runRegister();
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // 通过requestCode来识别是从哪个Acticity返回的数据
        switch (requestCode) {
            case 1:  // 当requestCode为1的时候，表示从城市列表返回的数据
                   // `data` is null when the city list closes without a result; the previously
                   // chosen city is then kept.
                   if(data!=null){
                	   city=data.getStringExtra("city");
                	   viewUtil.setTextView(R.id.city, city);
                   }
                break;
            default:
                   break;
            }
    }
	/**
	 * Runs on its own thread and posts an arg1 = 4 message for each tick, so `handler` copies
	 * `countdownMessage` onto the button. For example, i = 60 gives "60秒", the last tick shows
	 * "1秒", then the label is reset, for 61 messages over about 60 seconds. An interrupt is
	 * printed and the loop moves on to the next second without waiting.
	 */
	public void Countdown() {
		new Thread() {
			@Override
			public void run() {
				for(int i=60;i>0;i--){
				try {
					countdownMessage=String.format("%d秒", i);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					msg.sendToTarget();
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
				countdownMessage="获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
				
			}
		}.start();
	}
	/**
	 * Shows the loading dialog and fetches careers on a worker thread; the reply is handled by
	 * `handler` case 1, which also dismisses the dialog.
	 */
	public void runGetCareer() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.getCareer();
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void getVerCode() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				String prompt = "";
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				// A phone field whose text equals "手机号必填" is treated as not filled in.
				if (phone.equals("手机号必填")) {
					prompt += "手机号必填";
				} else {
					// Only the length is checked: any 11 characters pass, digits or not.
					if (phone.length() != 11)
						prompt += "手机号不正确\n";
					if (prompt != ""){
						// Drops the trailing newline before showing the message.
						prompt = prompt.substring(0, prompt.length() - 1);
						Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_SHORT).show();}
					else {
						loading.show();
						new Thread() {
							@Override
							public void run() {
								resVarCode = dao.getVerCode(phone);
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								msg.sendToTarget();
							}
						}.start();
					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in this order: name, phone, code, password, city, career, team code, agreement.
	 * The first failure shows its own toast and returns, so each tap reports at most one problem.
	 */
	public void runRegister() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				String prompt = "";
				final String name = viewUtil.getEditViewText(R.id.editName);
				if (name == null || name.equals("")) {
					prompt += "姓名必填\n";
					Toast.makeText(getApplicationContext(), "姓名必填",Toast.LENGTH_SHORT).show();
					return;
				}
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				if (phone == null || phone.equals("")) {
					prompt += "手机号必填\n";
					Toast.makeText(getApplicationContext(), "手机号必填",Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (phone.length() != 11){
						prompt += "手机号不正确\n";
						Toast.makeText(getApplicationContext(), "手机号不正确",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				final String validcode = viewUtil.getEditViewText(R.id.editVerCode);
				if (validcode == null || validcode.equals("")) {
					prompt += "请填写验证码\n";
					Toast.makeText(getApplicationContext(), "请填写验证码",Toast.LENGTH_SHORT).show();
					return;
				}
				final String password = viewUtil.getEditViewText(R.id.editPW);
				if (password == null || password.equals("")) {
					prompt += "密码不可为空\n";
					Toast.makeText(getApplicationContext(), "密码不可为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if (city == null || city.equals("")) {
					prompt += "所在城市不可为空\n";
					Toast.makeText(getApplicationContext(), "所在城市不可为空",Toast.LENGTH_SHORT).show();
					return;
				}
				// A null `list` means the career list never loaded; a position below 0 means
				// nothing is selected.
				if (list == null || spinnerType.getSelectedItemPosition() < 0) {
					prompt += "职业不可为空\n";
					Toast.makeText(getApplicationContext(), "职业不可为空",Toast.LENGTH_SHORT).show();
					return;
				}
				final String career = list.get(
						spinnerType.getSelectedItemPosition()).get("type")
						.toString();
				final String comCode = viewUtil.getEditViewText(R.id.editComCode);
				if (career.equals("团队成员") && (comCode == null || comCode.equals(""))) {
					prompt += "请填写团队码\n";
					Toast.makeText(getApplicationContext(), "请填写团队码",Toast.LENGTH_SHORT).show();
					return;
				}
				// The invite code is sent as read, with no check, so it may be empty.
				final String invitecode = viewUtil.getEditViewText(R.id.editInvateCode);
				if(!agree.isChecked()){
					prompt += "请同意用户协议\n";
					Toast.makeText(getApplicationContext(), "请同意用户协议",Toast.LENGTH_SHORT).show();
					return;
				}
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// `phone` is passed both as the first and the fourth argument, and the
							// app version name is sent along with the form.
							registString = dao.register(phone, name, password,
									phone, city, career, validcode,
									invitecode, comCode,getVersion());
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does not show the loading dialog itself; it is called from `handler` case 2 after that
	 * dialog has been dismissed, so the `isShowing` check passes. The reply arrives in `resString`
	 * with arg1 = 5.
	 */
	public void runLogin(final String username, final String password) {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				new Thread() {
					@Override
					public void run() {
						resString = daoLogin.Login(username,
								password,getVersion());
						Message msg = handler.obtainMessage();
						msg.arg1 = 5;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * arg1 codes: 1 is the career list, 2 is registration, 3 is the code request, 4 is a countdown
	 * tick and 5 is login. Cases 1, 2 and 3 dismiss the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
						loading.dismiss();
						try {
							// Expects a JSON array; each element becomes one spinner row through
							// `toString`, so ["a","b"] gives two rows labelled a and b.
							JSONArray jsonArray = new JSONArray(resString);
							String[] type = getResources().getStringArray(
									R.array.userType);
							String[] from = { "type" };
							int[] to = { R.id.type };
							list = new ArrayList<Map<String, ?>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> m = new HashMap<String, String>();
								m.put("type", jsonArray.get(i).toString());
								list.add(m);
							}
							// The "type" key of each map is bound to the `R.id.type` view in
							// `list_item_user_type`.
							SimpleAdapter adapter = new SimpleAdapter(
									RegisterActivity.this, list,
									R.layout.list_item_user_type, from, to);
							spinnerType.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
						}
				break;
			case 2:
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(registString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						// Phone and password are read before the fields are cleared just below;
						// clearing first would log in with empty strings.
						runLogin(viewUtil.getEditViewText(R.id.editPhone),viewUtil.getEditViewText(R.id.editPW));
						viewUtil.setEditViewText(R.id.editPW, "");
						viewUtil.setEditViewText(R.id.editPhone, "");
						viewUtil.setEditViewText(R.id.editVerCode, "");
						viewUtil.setEditViewText(R.id.editInvateCode, "");
						Toast.makeText(getApplicationContext(), "注册成功\n~快去报名任务吧！",
								Toast.LENGTH_LONG).show();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resVarCode);
					Boolean success = res.getBoolean("success");
					if (success) {
						// The countdown starts only when the server reports success, so after a
						// failure the button can be tapped again at once.
						Countdown();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				viewUtil.setButtonText(R.id.getVerCode,countdownMessage);
				break;
			case 5:
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						// If any of these keys is missing, `getString` or `getBoolean` throws
						// `JSONException`. Nothing is then stored and the activity stays open.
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
						needReload=true;
						// Returns result code 1 with `needReload` true to whichever screen started
						// this one for a result.
						Intent resultIntent = new Intent(RegisterActivity.this, HLoginActivity.class);
						resultIntent.putExtra("needReload", needReload);
						setResult(1, resultIntent);
						finish();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Returns the app's versionName. If the package lookup throws, the exception message is
	 * returned instead, so the registration and login calls still receive a string.
	 */
	public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }
}
