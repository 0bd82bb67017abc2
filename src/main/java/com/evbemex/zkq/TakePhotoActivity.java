/*
 * Shows a full-screen camera preview, lets the user shoot or reshoot, and uploads the captured
 * photo so it can be recorded against the task given in the "taskid" extra. onCreate opens the
 * camera on a background thread and passes this activity as the open callback. cameraHasOpened
 * then starts the preview and sets isPreviewing, and the shot button toggles that flag. Upload
 * runs on a worker thread: it sends the file, posts the returned URL with the user and any stored
 * location values, then messages the handler. On the main thread the handler reads the response
 * and, on success, returns result code 1 with needReload set.
 */
package com.evbemex.zkq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evbemex.zkq.dao.DoTaskPicDAO;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.UploadUtil;
import com.evbemex.zkq.view.CameraInterface;
import com.evbemex.zkq.view.CameraSurfaceView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoActivity extends BaseActivity implements CameraInterface.CamOpenOverCallback{
	Activity activity;
	private CameraSurfaceView surfaceView = null;
	private float previewRate;
	/**
	 * True while the live preview is showing; false after a shot, when a captured file exists. The
	 * upload button refuses to run while this is true.
	 */
	private boolean isPreviewing = false;
	private DoTaskPicDAO dao;
	private String taskid;
	/**
	 * Stays false until an upload succeeds, then is sent back to the caller under "needReload" on
	 * every exit path.
	 */
	private boolean needReload;
	private boolean isDestroy;
	/**
	 * Written by the upload thread and read by the handler. resData holds the reply from
	 * dao.uploadpic; if no record was posted, it keeps whatever it held before.
	 */
	private String resString;
	private String resData;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 1 is the only message sent, and it arrives after every upload attempt. The
			// loading dialog is therefore dismissed here whether or not the upload worked.
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				JSONObject objectTemp = null;
				try {
					objectTemp = JSONHelper.JSONTokener(resData);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Boolean success = false;
				try {
					// The null check stops a missing or unparseable reply from counting as
					// success. Failure leaves the screen open with no message.
					success = objectTemp != null && objectTemp.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (success) {
					needReload=true;
					Intent aintent = new Intent(TakePhotoActivity.this, DoTaskPicActivity.class);
					aintent.putExtra("needReload", needReload);
					TakePhotoActivity.this.setResult(1, aintent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        taskid = getIntent().getStringExtra("taskid");
		isDestroy = false;
		setContentView(R.layout.activity_take_photo);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setButtonLister(R.id.upload);
		viewUtil.setButtonLister(R.id.shot);
		activity = this;
		surfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
		// Opening the camera is kept off the main thread. The preview is started later, in
		// cameraHasOpened.
		Thread openThread = new Thread(){
			@Override
			public void run() {
				CameraInterface.getInstance().doOpenCamera(TakePhotoActivity.this);
			}
		};
		openThread.start();
		
        // Sizes the surface to the screen in pixels. previewRate is the screen ratio later handed
        // to doStartPreview.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();  
        Point p = DisplayUtil.getScreenMetrics(this);  
        params.width = p.x;  
        params.height = p.y;  
        previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
        surfaceView.setLayoutParams(params);  

		needReload = false;
		dao = new DoTaskPicDAO();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen is left, the camera is given back for other screens and apps.
		CameraInterface.getInstance().doStopCamera();
	}
	
	/**
	 * Builds a new client on each call, asking for high accuracy, bd09ll coordinates and an
	 * address. Each fix stores latitude under "Y", longitude under "X", plus city and address in
	 * the base map. runUploadFile reads X, Y and locAddress back from there, using empty strings
	 * when they are absent.
	 */
	public void initLocation(){
		LocationClient mLocClient = new LocationClient(getApplicationContext());
		
		BDLocationListener listener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){
					mapPut("Y", location.getLatitude() + "");
					mapPut("X", location.getLongitude() + "");
					mapPut("locCity", location.getCity());
					mapPut("locAddress", location.getAddrStr());
				} else {
					Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		mLocClient.registerLocationListener(listener);
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);
		 option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
	    mLocClient.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Sets the same result as the back image, but lets the superclass handle the key and close
		// the screen.
		case KeyEvent.KEYCODE_BACK:
			Intent aintent = new Intent(this, DoTaskPicActivity.class);
			aintent.putExtra("needReload", needReload);
			this.setResult(1, aintent);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			Intent aintent = new Intent(this, DoTaskPicActivity.class);
			aintent.putExtra("needReload", needReload);
			this.setResult(1, aintent);
			finish();
			break;
		case R.id.upload:
			if (isPreviewing) {
				Toast.makeText(getApplicationContext(), "先拍摄", Toast.LENGTH_SHORT).show();
			} else {
				runUploadFile();
			}
			break;
		case R.id.shot:
			// While previewing, a shot captures the picture and relabels the button for
			// reshooting. Otherwise it restarts the preview and restores the label.
			if (isPreviewing) {
				CameraInterface.getInstance(activity).doTakePicture();
				isPreviewing = false;
				viewUtil.setButtonText(R.id.shot, "重拍");
			} else {
				CameraInterface.getInstance(activity).startPreview();
				isPreviewing = true;
				viewUtil.setButtonText(R.id.shot, "拍摄");
			}
		default:
			break;
		}
	}

	@Override
	public void cameraHasOpened() {
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		// Runs once the camera is open. From here on the shot button toggles between capture and
		// preview.
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
		isPreviewing = true;
	}
	
	public void runUploadFile(){
		if (isNetworkConnected()) {
			// The loading dialog doubles as a guard, so a second tap cannot start a parallel
			// upload.
			if (!loading.isShowing()){
				loading.show();
				new Thread() {

					@Override
					public void run() {
						// Uploads the file the camera interface reports as current, meaning the
						// most recent picture taken.
						String file = CameraInterface.getInstance().getCurrentFileName();
						File f = new File(file);
						resString = UploadUtil.uploadFile(f, "", "");
						if(resString!=null && !resString.equals("")){
							try {
								JSONObject res = JSONHelper.JSONTokener(resString);
								// 服务器返回默认地址时不提交
								if(!res.getString("url").equals("http://image.photo-host.example")){
									String locAddress = "";
									String X = "";
									String Y = "";
									if(getMap().get("locAddress")!=null){
										locAddress=getMap().get("locAddress").toString();
									}
									if(getMap().get("X")!=null){
										X=getMap().get("X").toString();
									}
									if(getMap().get("Y")!=null){
										Y=getMap().get("Y").toString();
									}
									// Posts the user id, task id, user name, the returned URL, the
									// address, longitude (X) and latitude (Y) as recorded by
									// initLocation.
									resData = dao.uploadpic(getCurrentUser().getId(), taskid, getCurrentUser().getName(), res.getString("url"), locAddress,X,Y);
								}	
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						// Sent after the try block, so the handler always runs and closes the
						// loading dialog.
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请链接到网络", Toast.LENGTH_SHORT).show();
		}
	}
	
}
