/*
 * Checks for a newer app version: a background thread fetches Update/getVersion, then a handler
 * compares its versionCode with the installed one and offers a download. The one-argument
 * constructor checks at once and stays silent when the app is current. The two-argument
 * constructor waits for checkUpdate and shows a toast when the app is already up to date.
 */
package com.evbemex.zkq.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evbemex.zkq.util.CopyOfHttpUtil;
import com.evbemex.zkq.util.JSONHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新:向服务器查询最新版本,有新版本时提示下载
 * */
public class UpdateManager {

	private Context mContext;
	// 手动检查时提示"已是最新版本"
	private boolean showLatest;
	/**
	 * Written by the worker thread and read by the handler after the message arrives.
	 */
	private String resString;

	/**
	 * 创建即静默检查更新
	 * */
	public UpdateManager(Context context) {
		mContext = context;
		showLatest = false;
		// handler is a field initializer, so it already exists when the constructor body starts
		// this check.
		runCheck();
	}

	/**
	 * 调用checkUpdate()时检查更新
	 * */
	public UpdateManager(Context context, Context activity) {
		mContext = activity;
		showLatest = true;
	}

	public void checkUpdate() {
		runCheck();
	}

	private void runCheck() {
		new Thread() {
			public void run() {
				try {
					resString = CopyOfHttpUtil.Get1("Update", "getVersion",
							new ArrayList<NameValuePair>());
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Created on the thread that builds the UpdateManager, which must have a Looper, so the result
	 * is handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					int versionCode = json.getInt("versionCode");
					// With a server versionCode of 12 and 11 installed, the dialog appears; a
					// server value of 11 or less goes to the toast branch.
					if (versionCode > getVersionCode()) {
						showNoticeDialog(json.getString("versionName"), json.getString("url"));
					} else if (showLatest) {
						Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so any positive server versionCode counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本" + versionName + "，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null).show();
	}
}
