/*
 * Runs the profile tab of the home screen. It binds click handlers on the tab's views and fills
 * the header from the current user. It then fetches user info or posts a sign-in on a worker
 * thread. Each worker stores the raw reply in resString and posts a message whose arg1 picks the
 * branch in handler: 1 for user info, 2 for sign-in. The branch parses the reply and updates the
 * views on the Handler's thread. The shared loading dialog gates both requests, and canDoManger is
 * set only in changeCurrent, so changeCurrent has to run before a case 1 reply is handled.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.TabSelfDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TabSelf implements View.OnClickListener {
	/**
	 * Values from the last user-info reply. They are sent as extras to ApplyAssistantActivity,
	 * LearningMapActivity and RankDesActivity, and stay 0 until a reply arrives.
	 */
	private int beelevel;
	private int managelevel;
	private double beeexperienceValue;
	private double manageexperienceValue;
	/**
	 * Taken from the current user in changeCurrent. It decides whether the bigbee badge shows and
	 * whether experience is shown as two numbers.
	 */
	private Boolean canDoManger;
	
	private HomeActivity activity;
	private ViewUtil viewUtil;
	private View self;
	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructs
	 * TabSelf. msg.arg1 picks the branch, and the branch reads the resString that the worker wrote
	 * before sending.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				// The dialog is dismissed before parsing, so it also closes when the reply is
				// malformed.
				activity.loading.dismiss();
				try {
					if (canDoManger) {
						self.findViewById(R.id.bigbee).setVisibility(
								View.VISIBLE);
						self.findViewById(R.id.textLevelBigBee).setVisibility(
								View.VISIBLE);
					} else {
						self.findViewById(R.id.bigbee).setVisibility(
								View.INVISIBLE);
						self.findViewById(R.id.textLevelBigBee).setVisibility(
								View.INVISIBLE);
					}

					// Any missing key throws JSONException. That skips every later view update,
					// leaves needFirstLoad unchanged and shows the failure toast.
					JSONObject json = JSONHelper.JSONTokener(resString);
					String avatarurl = json.getString("avatarurl");

					String phone = json.getString("phone");
					// The phone number is written into the current user, and the user is set back
					// on the activity.
					activity.getCurrentUser().setPhone(phone);
					activity.setUser(activity.getCurrentUser());
					
					beelevel = json.getInt("beelevel");
					managelevel = json.getInt("managelevel");
					Boolean ExpreienceToday = json
							.getBoolean("ExpreienceToday");
					double CashrecordValue = json.getDouble("CashrecordValue");
					beeexperienceValue = json.getDouble("ExperienceValue");
					manageexperienceValue = json.getDouble("ManageExperienceValue");

					ImageView imageHeader = (ImageView) self
							.findViewById(R.id.imageHeader);
					DisplayImageOptions options;
					// The default_header drawable covers loading, failure and an empty URL.
					// Corners are rounded by 35 dp converted to pixels.
					options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.showImageOnFail(R.drawable.default_header)
							.showImageOnLoading(R.drawable.default_header)
							.showImageForEmptyUri(R.drawable.default_header)
							.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(), 35)))
							.build();
					ImageLoader.getInstance().displayImage(avatarurl,
							imageHeader, options);
					TextView textCash = (TextView) self.findViewById(R.id.textCash);
					textCash.setText(DataFormat.formatDouble(CashrecordValue,
							"###0.##") + "元");
					TextView textExperience = (TextView) self.findViewById(R.id.textExperience);
					// Example: experience 120.0 and manage experience 40.0 for a manager give
					// "120/40", because the "####" pattern drops the fraction. Zero or negative
					// experience resets the field to 0 and shows "0". Sign-in (case 2) later
					// parses this text.
					if (beeexperienceValue > 0 && canDoManger) {
						textExperience.setText(DataFormat.formatDouble(
								beeexperienceValue, "####")+"/"+DataFormat.formatDouble(
								manageexperienceValue, "####"));
					} else if (beeexperienceValue > 0) {
						textExperience.setText(DataFormat.formatDouble(
								beeexperienceValue, "####"));
					} else {
						beeexperienceValue=0;
						textExperience.setText("0");
					}
					
					// Applying is locked only for non-managers below level 3. For example,
					// beelevel 2 shows the lock and sets canApplyBooleab to false, so a tap on
					// applyAssistant does nothing. Managers at any level stay unlocked.
					if (beelevel<3 && !canDoManger) {
						canApplyBooleab = false;
						ImageView canApply = (ImageView) self.findViewById(R.id.canApply);
						canApply.setImageResource(R.drawable.lock);
						TextView textApply=(TextView)self.findViewById(R.id.textApply);
						textApply.setText("只有V3才能申请哦，加油吧！");
					} else {
						canApplyBooleab = true;
						ImageView canApply = (ImageView) self.findViewById(R.id.canApply);
						if (canDoManger) {
							viewUtil.setTextView(R.id.textApply,"您已是专员");
						} else {
							viewUtil.setTextView(R.id.textApply,"您已可以申请专员");
						}
						canApply.setImageResource(R.drawable.arr);
					}
					// When ExpreienceToday is false, linearLayoutHasSign is shown and
					// linearLayoutSign is hidden. When it is true, the reverse happens.
					if (!ExpreienceToday) {
						self.findViewById(R.id.linearLayoutHasSign)
								.setVisibility(View.VISIBLE);
						self.findViewById(R.id.linearLayoutSign)
								.setVisibility(View.GONE);
					} else {
						self.findViewById(R.id.linearLayoutHasSign)
								.setVisibility(View.GONE);
						self.findViewById(R.id.linearLayoutSign)
								.setVisibility(View.VISIBLE);
					}
					
					// A level of 0 or below is shown as "V1", which matches the placeholder that
					// changeCurrent sets.
					if (beelevel>0) {
						activity.viewUtil.setTextView(R.id.textLevelBee,"V"+beelevel);
					} else {
						activity.viewUtil.setTextView(R.id.textLevelBee,"V1");
					}
					
					if (managelevel>0) {
						activity.viewUtil.setTextView(R.id.textLevelBigBee,"V"+managelevel);
					} else {
						activity.viewUtil.setTextView(R.id.textLevelBigBee,"V1");
					}
					
					// Cleared only when every field above was parsed.
					needFirstLoad = false;
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				activity.loading.dismiss();
				try {
					// Handles the sign-in reply. On success it updates the experience text locally
					// instead of fetching the user info again.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						self.findViewById(R.id.linearLayoutHasSign)
								.setVisibility(View.VISIBLE);
						self.findViewById(R.id.linearLayoutSign).setVisibility(
								View.GONE);
						String textExperience = viewUtil
								.getTextViewText(R.id.textExperience);
						// Examples: "---" becomes "5", "120/40" becomes "125/40" with the second
						// part kept as text, and "120" becomes "125". A first part that is not an
						// integer counts as 0, which gives "5".
						if (textExperience.equals("---")) {
							viewUtil.setTextView(R.id.textExperience, "5");
						} else {
							String[] text = textExperience.split("/");
							int beeexperience=0;
							try {
								beeexperience = Integer.parseInt(text[0]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							if (text.length>1) {
								viewUtil.setTextView(R.id.textExperience,
										(beeexperience + 5)+"/"+text[1]);
							} else {
								viewUtil.setTextView(R.id.textExperience,
										(beeexperience + 5)+"");
							}
							
						}
					} else {
						// On failure the reply's own message is shown as a toast.
						String message = json.getString("message");
						Toast.makeText(activity.getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					// Set after any parsed reply, whether the sign-in succeeded or not.
					needFirstLoad = true;
				} catch (JSONException e) {
					// A malformed sign-in reply only logs the error and shows no toast.
					e.printStackTrace();
				}
				break;
			}
		}

	};

	private TabSelfDAO dao;
	private boolean needFirstLoad;
	private String resString;

	/**
	 * Registers this object as click listener on the tab's views. canApplyBooleab starts false, so
	 * applying stays closed until a user-info reply unlocks it.
	 */
	public TabSelf(View self, HomeActivity activity) {
		this.self = self;
		this.activity = activity;
		this.needFirstLoad = true;

		viewUtil = activity.viewUtil;
		viewUtil.setViewLister(R.id.selfMsg, this);
		viewUtil.setViewLister(R.id.imageHeader, this);
		viewUtil.setViewLister(R.id.myTask, this);
		viewUtil.setViewLister(R.id.myEarning, this);
		viewUtil.setViewLister(R.id.learnimgMap, this);
		viewUtil.setViewLister(R.id.applyAssistant, this);
		viewUtil.setViewLister(R.id.about, this);
		viewUtil.setViewLister(R.id.linearLayoutLevel, this);
		viewUtil.setViewLister(R.id.btnSign, this);
		viewUtil.setViewLister(R.id.guide, this);
		viewUtil.setViewLister(R.id.myEarningTop, this);
		// Cached so that changeCurrent can set the name without looking the view up again.
		textName = (TextView) self.findViewById(R.id.userName);
		canApplyBooleab = false;
		dao = new TabSelfDAO();
	}

	@Override
	public void onClick(View v) {
		String uid = activity.getCurrentUser().getId();
		// A missing id, an empty id or one ending in "null" counts as logged out. Every click
		// except "about" then opens HLoginActivity with request code 6 instead of its target.
		if (uid == null || uid.equals("") || uid.endsWith("null")) {
			// "about" stays reachable without a login
			if (R.id.about == v.getId() ) {
				
			} else{
				Intent intent = new Intent();
				intent.setClass(activity, HLoginActivity.class);
				activity.startActivityForResult(intent, 6);
				return;
			}
		}
		
		// Reached only when logged in or for "about". Each case opens one activity, and some cases
		// use request codes that the activity handles in its result callback.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.selfMsg:
			intent.setClass(activity, MessageActivity.class);
			activity.startActivityForResult(intent, 9);
			break;
		case R.id.imageHeader:
			intent.setClass(activity, SelfSetActivity.class);
			activity.startActivityForResult(intent, 8);
			break;
		case R.id.myTask:
			intent.setClass(activity, MyTaskActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.myEarning:
		case R.id.myEarningTop:
			intent.setClass(activity, MyEarningsActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.myTeam:
			intent.setClass(activity, DoTaskManageActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.learnimgMap:
			intent.setClass(activity, LearningMapActivity.class);
			// Passes the experience from the last reply, or 0 if no reply has been parsed.
			intent.putExtra("experienceValue", beeexperienceValue);
			activity.startActivity(intent);
			break;
		case R.id.applyAssistant:
			// False until a case 1 reply unlocked it, so before then the tap is ignored.
			if (canApplyBooleab) {
				intent.setClass(activity, ApplyAssistantActivity.class);
				intent.putExtra("beelevel", beelevel);
				intent.putExtra("managelevel", managelevel);
				activity.startActivity(intent);
			}
			break;
		case R.id.about:
			intent.setClass(activity, AboutActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.linearLayoutLevel:
			intent.setClass(activity, RankDesActivity.class);
			intent.putExtra("beelevel", beelevel);
			intent.putExtra("managelevel", managelevel);
			intent.putExtra("beeexperienceValue", beeexperienceValue);
			intent.putExtra("manageexperienceValue", manageexperienceValue);
			activity.startActivity(intent);
			break;
		case R.id.guide:
			intent.setClass(activity, HowToUseActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.btnSign:
			// Repeats the login check itself and shows a confirmation dialog before opening the
			// login screen.
			runSignIn();
			break;
		}
	}

	public void setNeedFirstLoad(boolean needFirstLoad) {
		this.needFirstLoad = needFirstLoad;
	}

	private Boolean canApplyBooleab;
	TextView textName;

	/**
	 * Resets the tab to placeholders for the current user, then requests fresh info. canDoManger
	 * has to be assigned first, because handler case 1 reads it.
	 */
	public void changeCurrent() {
		
		canDoManger = activity.getCurrentUser().getCandomanage();
		
		if (canDoManger) {
			self.findViewById(R.id.bigbee).setVisibility(View.VISIBLE);
			self.findViewById(R.id.textLevelBigBee).setVisibility(
					View.VISIBLE);
		} else {
			self.findViewById(R.id.bigbee).setVisibility(View.INVISIBLE);
			self.findViewById(R.id.textLevelBigBee).setVisibility(
					View.INVISIBLE);
		}
		ImageView imageHeader = (ImageView) self
				.findViewById(R.id.imageHeader);
		
		// A null, empty or literal "null" avatar URL shows the default drawable directly, without
		// the image loader.
		if (activity.getCurrentUser().getAvatarurl() == null || activity.getCurrentUser().getAvatarurl().equals("") || activity.getCurrentUser().getAvatarurl().equals("null")){
				
			imageHeader.setImageResource(R.drawable.default_header);
		} else {
		
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.default_header)
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header).cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(activity.getApplicationContext(), 35)))
					.build();
			ImageLoader.getInstance().displayImage(activity.getCurrentUser().getAvatarurl(), imageHeader, options);
		}

		// These placeholders ("V1", "0元", "0") stay until a case 1 reply replaces them.
		activity.viewUtil.setTextView(R.id.textLevelBee,"V1");
		activity.viewUtil.setTextView(R.id.textLevelBigBee,"V1");
		
		String name = activity.getCurrentUser().getName();
		if (name != null && !name.equals("null")) {
			textName.setText(name);
		} else {
			textName.setText("");
		}
		TextView textCash = (TextView) self.findViewById(R.id.textCash);
		textCash.setText("0元");
		TextView textExperience = (TextView) self
				.findViewById(R.id.textExperience);
		textExperience.setText("0");
		String uid = activity.getCurrentUser().getId();
		// A logged-out user gets linearLayoutSign shown, so the sign button can trigger the login
		// prompt in runSignIn.
		if (uid == null || uid.equals("") || uid.endsWith("null")) {
			self.findViewById(R.id.linearLayoutHasSign).setVisibility(
					View.GONE);
			self.findViewById(R.id.linearLayoutSign).setVisibility(View.VISIBLE);
			
		}
		// The invite code is written only when it is set and does not end in "null". Otherwise the
		// view keeps its earlier text.
		String invitecode = activity.getCurrentUser().getInvitecode();
		if (invitecode != null && !invitecode.equals("")
				&& !invitecode.endsWith("null")) {
			activity.viewUtil.setTextView(R.id.mycode,invitecode);

		}
		// For a logged-out user this call opens HLoginActivity with request code 6.
		runGetRegUserInfo();
	}

	/**
	 * Without a network it shows a toast. While the loading dialog is showing it does nothing,
	 * which keeps a second request from starting. Without a login it opens HLoginActivity with
	 * request code 6.
	 */
	public void runGetRegUserInfo() {
		if (activity.isNetworkConnected()) {
			if (!activity.loading.isShowing()) {
				final String uid = activity.getCurrentUser().getId();
				if (uid == null || uid.equals("") || uid.endsWith("null")) {
					Intent intent = new Intent();
					intent.setClass(activity, HLoginActivity.class);
					activity.startActivityForResult(intent, 6);
					return;
				}
				// Shown before the thread starts, so a repeated tap sees isShowing and returns.
				// Handler case 1 dismisses it.
				activity.loading.show();
				new Thread() {
					@Override
					public void run() {

						String exptype = "1";
						// Blocking network call on the worker thread. Its reply is handed over
						// through the resString field rather than the message.
						resString = dao.getRegUserInfo(uid, exptype);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This has the same network and busy checks as runGetRegUserInfo. Without a login, it asks for
	 * confirmation before opening HLoginActivity.
	 */
	public void runSignIn() {
		if (activity.isNetworkConnected()) {
			if (!activity.loading.isShowing()) {
				final String uid = activity.getCurrentUser().getId();
				if (uid == null || uid.equals("") || uid.endsWith("null")) {
					// The positive button opens HLoginActivity with request code 6, and the
					// negative button only closes the dialog.
					new AlertDialog.Builder(activity).setMessage("请先登录")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(activity,
											HLoginActivity.class);
									activity.startActivityForResult(intent, 6);
								};
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								};
							}).show();
					return;
				}
				// Shares the loading dialog with runGetRegUserInfo, so only one of the two
				// requests runs at a time.
				activity.loading.show();
				new Thread() {
					@Override
					public void run() {

						resString = dao.signIn(uid);
						Message msg = handler.obtainMessage();
						// arg1 2 routes the reply to the sign-in branch of handler.
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
