/*
 * Lets the signed-in user change their avatar, profile text fields and password, or log out, and
 * reports back to the calling screen through the result extras needReload and updateView. On
 * start, runGetHobbyInfo fetches the profile on a worker thread and posts arg1 3, and the handler
 * fills the text views from personInfo. An avatar change runs as a chain: the popup menu, then
 * gallery (request 1) or camera (request 2), then cropPhoto (request 3), then setPicToView writes
 * the JPEG, then runUploadFile (arg1 1), then runUpdateUserInfo (arg1 2). Worker threads write
 * postRes, url and personInfo, and the main-thread handler reads them. Each network step is
 * skipped while the loading dialog is showing.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.dao.TabHomeDAO;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.SharedPreferencesUtil;
import com.evbemex.zkq.util.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfSetActivity extends BaseActivity {
	/**
	 * Runs on the main thread and dispatches on arg1: 1 means the image upload finished, 2 means
	 * the avatar URL was saved for the user, and 3 means the profile info was fetched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1){
				loading.dismiss();
				// url is null when runUploadFile could not parse the upload reply, so a failed
				// upload and a reply matching the fixed string both end here without calling
				// runUpdateUserInfo.
				if(url == null || url.equals("") || url.equals("http://image.avatar-host.example")){
					Toast.makeText(SelfSetActivity.this, "上传头像出错", Toast.LENGTH_LONG).show();
				}else{
					// loading was dismissed above, so the isShowing guard in runUpdateUserInfo
					// lets the second request start.
					runUpdateUserInfo();
				}
			}else if(msg.arg1 == 2){
				loading.dismiss();
				JSONObject objectTemp = null;
				try {
					objectTemp = JSONHelper.JSONTokener(postRes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If postRes did not parse, objectTemp stays null and getBoolean throws; the
				// generic catch below then leaves success false and shows the default failure
				// message.
				boolean success = false;
				String message = "修改失败";
				try {
					success = objectTemp.getBoolean("success");
					message = objectTemp.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (success){
					// The new URL goes to the in-memory user, to preferences under user.avatarurl
					// and to the head image, so onResume and later launches show the same avatar.
					getCurrentUser().setAvatarurl(url);
					SharedPreferencesUtil.saveValue(getApplicationContext(), "user.avatarurl", url);
					viewUtil.loadImageViewByUrlForCircle(R.id.imgHead, getCurrentUser().getAvatarurl(),25);
					Toast.makeText(getApplicationContext(), "修改成功",Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
				}
			}else if(msg.arg1 == 3){
				loading.dismiss();

				if(personInfo != null){
					try {
						// getString renders a JSON null as the text null, so replace blanks those
						// fields instead of showing that word.
						viewUtil.setTextView(R.id.textHobby, personInfo.getString("hobby").replace("null", ""));
						viewUtil.setTextView(R.id.textFreeTime, personInfo.getString("freetime").replace("null", ""));
						viewUtil.setTextView(R.id.textSchool, personInfo.getString("school").replace("null", ""));
						viewUtil.setTextView(R.id.textIntro, personInfo.getString("memo").replace("null", ""));
						viewUtil.setTextView(R.id.textName, personInfo.getString("name").replace("null", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Folder where setPicToView writes the cropped avatar and runUploadFile reads it back.
	 */
	private static String path = Environment.getExternalStorageDirectory() + "/zkq/";
	private PopupWindow popupWindow;
	/**
	 * Raw server reply, written by a worker thread and parsed by the handler for arg1 2.
	 */
	private String postRes;
	/**
	 * Uploaded image URL, set in runUploadFile and used by runUpdateUserInfo and then by the
	 * handler.
	 */
	private String url;
	/**
	 * Profile fields keyed hobby, freetime, school, memo and name. The edit screens read it for
	 * their starting text, and onActivityResult updates it in place.
	 */
	private JSONObject personInfo = new JSONObject(); 
	SelfSetDAO dao;
	TabHomeDAO tabhome;
	/**
	 * Returned to the caller. It becomes true on logout or when the name editor reports a change.
	 */
	boolean needReload;
	/**
	 * Returned to the caller. It stays true unless the user logs out.
	 */
	boolean updateView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_set);		
		
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.uploadHeader);
		viewUtil.setViewLister(R.id.setPassword);
		viewUtil.setViewLister(R.id.introduce);
		viewUtil.setViewLister(R.id.school);
		viewUtil.setViewLister(R.id.hobby);
		viewUtil.setViewLister(R.id.setName);
		viewUtil.setViewLister(R.id.freeTime);
		viewUtil.setButtonLister(R.id.logout);
		viewUtil.loadImageViewByUrlForCircle(R.id.imgHead, getCurrentUser().getAvatarurl(),25);
		dao = new SelfSetDAO();
		tabhome = new TabHomeDAO();
		// Starts the async profile fetch; the text views stay empty until the handler receives
		// arg1 3.
		runGetHobbyInfo();
		needReload = false;
		updateView = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The result is set before super handles the key, so it is in place when back finishes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			Intent backIntent = new Intent(SelfSetActivity.this,SelfSetActivity.class);
			backIntent.putExtra("needReload", needReload);
			backIntent.putExtra("updateView", updateView);
			setResult(1, backIntent);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * onResume为顺序创建时的第二次执行，如果软件后台运行后再次打开，会再次从这里开始执行。
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar each time the screen returns to the foreground, picking up a URL
		// saved while the user was away.
		viewUtil.loadImageViewByUrlForCircle(R.id.imgHead, getCurrentUser().getAvatarurl(),25);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Stays empty if the profile key is missing, because the JSONException is only printed.
		String data="";
		switch(v.getId()){
		case R.id.imageBack:
			Intent backIntent = new Intent(SelfSetActivity.this,SelfSetActivity.class);
			backIntent.putExtra("needReload", needReload);
			backIntent.putExtra("updateView", updateView);
			setResult(1, backIntent);
			finish();
			break;
		case R.id.uploadHeader:
			showPopupMenu();
			break;
		case R.id.setName:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetNameActivity.class);
			try {
				data = personInfo.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", data);
			// Each editor has its own request code (4 intro, 5 school, 6 hobby, 7 free time, 8
			// name), and onActivityResult uses it to choose the field to update.
			startActivityForResult(intent, 8);
			break;
		case R.id.setPassword:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.hobby:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetInterestActivity.class);
			try {
				data = personInfo.getString("hobby");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", data);
			startActivityForResult(intent, 6);
			break;
		case R.id.freeTime:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetFreeTimeActivity.class);
			try {
				data = personInfo.getString("freetime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", data);
			startActivityForResult(intent, 7);
			break;
		case R.id.school:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetSchoolActivity.class);
			try {
				data = personInfo.getString("school");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", data);

			startActivityForResult(intent, 5);
			break;
		case R.id.introduce:
			intent=new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this,PersonalSetIntroduceActivity.class);
			try {
				data = personInfo.getString("memo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("data", data);
			startActivityForResult(intent, 4);
			break;
		case R.id.logout:
			new AlertDialog.Builder(this)
			.setMessage("确定要退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout sets needReload true and updateView false, so the caller gets both
					// changes in the result.
					needReload = true;
					final String uid = getCurrentUser().getId();
					final String token = SharedPreferencesUtil.getValue(SelfSetActivity.this, "jpush_token");
					// The push token is cleared on a separate thread so the network call does not
					// block the dialog callback; finish does not wait for it.
					Thread thread = new Thread(){
						@Override
						public void run() {
							tabhome.clearToken(uid, token);
						}
					};
					thread.start();
					// Replaces the app's user with an empty User whose candomanage flag is false.
					User u = new User();
					u.setCandomanage(false);
					getApp().setUser(u);
					updateView = false;
					Intent backIntent= new Intent(SelfSetActivity.this,SelfSetActivity.class);
					backIntent.putExtra("needReload", needReload);
					backIntent.putExtra("updateView", updateView);
					setResult(1, backIntent);
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.show();
			break;
		case R.id.buttonCam: {
			popupWindow.dismiss();
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to head.jpg in the storage root, and request 2
				// then reads that file back for cropping.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/head.jpg")));

			startActivityForResult(intentFromCapture,	2);
		}
		break;
		// 相册选择图片
		case R.id.buttonPhoto: {
			popupWindow.dismiss();
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, 1);
		}
		break;
		case R.id.buttonCancel: 
		case R.id.cancle:
			/**
			 * 关闭popupWindow
			 */
			popupWindow.dismiss();
			break;
		}
	}
    public void cropPhoto(Uri uri)
    {
        // Asks a crop activity for a square 200 by 200 image. With return-data true the bitmap
        // comes back in the result extras under data, which request 3 reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		case 1:
			// A cancelled pick skips cropping.
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Uses the same file the camera intent was told to write to.
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:
            if (data != null) {
                // The cropped bitmap is taken from the result extras, so the crop must have been
                // started with return-data true.
                Bitmap head = (Bitmap) data.getExtras().getParcelable("data");
                setPicToView(head);
				// Dismissing first keeps the isShowing guard in runUploadFile from skipping the
				// upload.
				loading.dismiss();
				runUploadFile();
            }
            break;
		case 4:
			if(data != null){
				// Editors 4 to 7 only refresh personInfo and the text view when they report
				// needReload true; they never change this activity's own needReload field.
				Boolean needReload = data.getBooleanExtra("needReload", false);
				if(needReload){
				String infro = data.getStringExtra("data");
					try {
						if(personInfo != null){
							personInfo.put("memo", infro);
							viewUtil.setTextView(R.id.textIntro, personInfo.getString("memo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 5:
			if(data != null){
				Boolean needReload = data.getBooleanExtra("needReload", false);
				if(needReload){
					String infro = data.getStringExtra("data");
					try {
						if(personInfo != null){
							personInfo.put("school", infro);
							viewUtil.setTextView(R.id.textSchool, personInfo.getString("school"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 6:
			if(data != null){
				Boolean needReload = data.getBooleanExtra("needReload", false);
				if(needReload){
					String infro = data.getStringExtra("data");
					try {
						if(personInfo != null){
							personInfo.put("hobby", infro);
							viewUtil.setTextView(R.id.textHobby, personInfo.getString("hobby"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 7:
			if(data != null){
				Boolean needReload = data.getBooleanExtra("needReload", false);
				if(needReload){
					String infro = data.getStringExtra("data");
					try {
						if(personInfo != null){
							personInfo.put("freetime", infro);
							viewUtil.setTextView(R.id.textFreeTime, 
									personInfo.getString("freetime").replace("null", ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 8:
			if(data != null){
				Boolean needReload = data.getBooleanExtra("needReload", false);
				// ORed in, so a later name edit that reports no change cannot clear a reload
				// already required by an earlier edit or by logout.
				this.needReload = this.needReload || needReload;
				if(needReload){
					String infro = data.getStringExtra("data");
					try {
						if(personInfo != null){
							personInfo.put("name", infro);
							viewUtil.setTextView(R.id.textName, 
									personInfo.getString("name").replace("null", ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		// super still runs after every request code, including ones this switch does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 更新头像
	 */
	public void runUpdateUserInfo() {
		// Called from the handler after a successful upload; it stores url as the user's avatar
		// and reports back with arg1 2.
		if(isNetworkConnected()){
			// An active loading dialog means another request is running, so this call does nothing
			// then.
			if(!loading.isShowing()){
				loading.show();
				new Thread(){
					@Override
					public void run() {
						postRes = dao.postHeadPic(getCurrentUser().getId(),url);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	//上传功能
	/**
	 * 更新头像
	 */
	public void runUploadFile(){
		if(isNetworkConnected()){
			if(!loading.isShowing()){
				loading.show();
				new Thread(){
					@Override
					public void run() {
						// Reads the file setPicToView just wrote, so it must run after that method
						// has returned.
						File file=new File(path+"/head.jpg");
						postRes = UploadUtil.uploadFile(file,"1","头像");
						JSONObject o;
						try {
							// If the reply cannot be parsed, url is cleared, so the handler's
							// check reports the failed upload.
							o = JSONHelper.JSONTokener(postRes);
							url = o.getString("url");
						} catch (Exception e) {
							url = null;
						}
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	//保存功能
	private void setPicToView(Bitmap mBitmap) {
		// If storage is not mounted nothing is written, and runUploadFile then uploads whatever
		// head.jpg already holds.
		String sdStatus = Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return; 
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字 
		try {
			b = new FileOutputStream(fileName);
			// Writes the bitmap at JPEG quality 100; the finally block flushes and closes the
			// stream even when opening it failed partway.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					// 关闭流
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showPopupMenu(){
		View menuView = getLayoutInflater().inflate(R.layout.personal_set_menu, null, true);

		menuView.findViewById(R.id.buttonCam).setOnClickListener(this);
		menuView.findViewById(R.id.buttonCancel).setOnClickListener(this);
		menuView.findViewById(R.id.buttonPhoto).setOnClickListener(this);
		menuView.findViewById(R.id.cancle).setOnClickListener(this);

		// A new full-screen focusable popup is built on every call, and popupWindow always refers
		// to the latest one, which the menu buttons in onClick dismiss.
		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Translucent black backdrop behind the menu; update applies it and the outside-touch
		// setting to the window already shown.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	/**
	 * 获取兴趣爱好等信息
	 */
	public void runGetHobbyInfo(){
		if(isNetworkConnected()){
			// Runs only once from onCreate; if the loading dialog is already up, the fetch is
			// skipped and the text fields stay empty.
			if(!loading.isShowing()){
				loading.show();
				new Thread(){
					@Override
					public void run() {
						// The fetch runs off the main thread, and the handler applies the result
						// once it receives arg1 3.
						String res= dao.getPersonInfo(getCurrentUser().getId());
						try {
							// If parsing fails, personInfo keeps its earlier value. The handler then
							// leaves the text fields unchanged.
							personInfo = JSONHelper.JSONTokener(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
}
