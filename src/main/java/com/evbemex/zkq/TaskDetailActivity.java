/*
 * Shows one task's details and lets the user like, favorite, comment on, share, register for and
 * cancel registration for it. Each network call runs on its own thread, writes the raw reply into
 * a String field, then posts a message whose arg1 code (1 to 8) picks the handler branch that
 * parses that field on the main thread and updates the views. The shared loading dialog is both
 * the progress spinner and a busy flag: the detail, registration and cancel calls do nothing while
 * it shows. hasSignUp, exectype and regid, set from replies, decide what the submit button does
 * next.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.CommentAdapter;
import com.evbemex.zkq.dao.DoTaskDetailDAO;
import com.evbemex.zkq.dao.TaskDetailDAO;
import com.evbemex.zkq.dialog.PasswordWindow;
import com.evbemex.zkq.dialog.PasswordWindowInterface;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.global.Config;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.SharedPreferencesUtil;
import com.evbemex.zkq.view.MyRelativeLayout;
import com.evbemex.zkq.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ViewPager page listener, whose methods are empty, and as the callback target of
 * the password popup used for password registration.
 */
public class TaskDetailActivity extends BaseActivity implements
		OnPageChangeListener, PasswordWindowInterface {
	/**
	 * Umeng share service: initShare registers the platforms, initShareData sets per-platform
	 * content before each share, and onActivityResult hands SSO results back to it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Raw reply strings, one per request kind. Each is written by its worker thread just before
	 * the message is sent and read by the matching handler branch, so a later reply of the same
	 * kind replaces an earlier one.
	 */
	private String resString, resView, resFavorite, resComment, resSendComment,
			strCancle, resTaskHeart, resTaskreg;
	private NoScrollListView listPingLun;
	private EditText editContent;
	private Button btnLoadMore;
	private CommentAdapter adapter;
	private RelativeLayout comment;
	private TaskDetailDAO dao;
	private DoTaskDetailDAO doTaskdao;
	/**
	 * taskpointid comes from the launching intent. latitude and longitude come from the detail's X
	 * and Y values and go to the map screen. servicephone may hold the literal text "null" when
	 * the server has no number.
	 */
	private String taskpointid, latitude, longitude, taskName, servicephone;
	private LinearLayout container, linearLab;
	private ViewPager viewPager;
	private PopupWindow regDialog;
	/**
	 * Pages of the registrant pager, each page a layout with five avatar slots; rebuilt in the
	 * detail branch and read by MyAdapter.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageView team;
	private boolean isspecial;
	private RadioGroup radioGroup;
	/**
	 * regtype is "1" or "2" from the role popup and "0" on the password path, and regPassWord is
	 * set only on the password path. regid identifies this user's registration for cancelling.
	 * taskMsg holds the cancel-warning JSON with "time" and "exp" fields.
	 */
	private String regtype, regPassWord, regid, taskMsg;
	private String dir;
	/**
	 * Decides what the submit button does: true asks to cancel the registration, false starts
	 * registering.
	 */
	private boolean hasSignUp;
	private LayoutInflater inflater;
	private MyRelativeLayout mainRelativeLayout;

	private boolean isShowPassWindow;
	/**
	 * Execution type from the detail reply; 2 selects the team icon and the password registration
	 * popup.
	 */
	private int exectype;
	private String android_id;
	/**
	 * format3 parses server timestamps, format2 prints the short year-month-day publish date, and
	 * format1 prints the month-day start and end. All three are used only inside the handler, so
	 * only on the main thread.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd");
	private SimpleDateFormat format3= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// Device id sent with a like, beside the user id, so the like request identifies the
		// device.
		android_id = Settings.Secure.getString(
				TaskDetailActivity.this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Each id registered here has a matching case in onClick.
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.imageView6);
		viewUtil.setViewLister(R.id.tastAddres);
		viewUtil.setViewLister(R.id.imageView4);
		viewUtil.setViewLister(R.id.imageView5);

		viewUtil.setViewLister(R.id.textFx);
		viewUtil.setViewLister(R.id.servicephone);
		team = ((ImageView) findViewById(R.id.imageTeam));
		linearLab = ((LinearLayout) findViewById(R.id.linearLab));
		dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		hasSignUp = false;
		inflater = this.getLayoutInflater();
		mainRelativeLayout = (MyRelativeLayout) findViewById(R.id.mainRelativeLayout);
		viewPager = ((ViewPager) findViewById(R.id.viewpager));
		container = ((LinearLayout) findViewById(R.id.container));
		views = new ArrayList<View>();
		// Keeps up to three pages on each side of the current one alive, with a 10 px gap between
		// pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(10);
		// The container may be larger than the pager, so touches on it are forwarded to let swipes
		// outside the pager's own bounds still turn pages.
		container.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		// Starts with an empty page list; the detail branch installs a fresh adapter once the
		// registrant pages are built.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		initShare();
		dao = new TaskDetailDAO();
		doTaskdao = new DoTaskDetailDAO();
		Intent intent = getIntent();
		// The extra is a long turned into text; a missing extra gives "0". It must be set before
		// the two requests below, because their threads read it.
		taskpointid = intent.getLongExtra("taskpointid", 0) + "";
		adapter = new CommentAdapter(this);
		// Five comments per request; runGetComment sends it as the page size and the comment
		// branch compares the reply count against it.
		adapter.pagesize = 5;
		runGetDetail();
		runGetTaskView();
		isShowPassWindow = false;
		// Default registration type until the role popup or the password popup sets one.
		regtype = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the stored "hasregistered" value equals this task's id. Just after
		// onCreate the first detail load is usually still showing the loading dialog, so this
		// second call returns at once.
		String hasregistered = SharedPreferencesUtil.getValue(this,
				"hasregistered");
		if (hasregistered.equals(taskpointid)) {
			runGetDetail();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	// 获取任务详情
	public void runGetDetail() {
		// Without a network only a toast appears and nothing is requested.
		if (isNetworkConnected()) {

			// An already visible loading dialog means another guarded request is running, so this
			// call returns without loading.
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {

					// Anonymous users are sent as "0": an id that is null, empty or ends in "null"
					// is replaced before the request.
					String uid = getCurrentUser().getId();
					if (uid == null || uid.equals("") || uid.endsWith("null")) {
						uid = "0";
					}
					resString = dao.getDetail(uid, taskpointid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	// 报名任务
	public void runTaskreg() {
		// Called only after onClick's login check, so the user id is sent as it is. regtype and
		// regPassWord must already be set by the role popup or by passWordHasSet; reply code 7.
		if (isNetworkConnected()) {

			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {

					String uid = getCurrentUser().getId();
					resTaskreg = dao.taskreg(uid, taskpointid, regtype,
							regPassWord);
					Message msg = handler.obtainMessage();
					msg.arg1 = 7;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Records a view of the task; runs without the network check or loading dialog, and its reply
	 * (code 2) changes no view.
	 */
	public void runGetTaskView() {
		new Thread() {
			public void run() {
				String uid = getCurrentUser().getId();
				if (uid == null || uid.equals("") || uid.endsWith("null")) {
					uid = "0";
				}
				resView = dao.getTaskView(uid, taskpointid);
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.sendToTarget();
			}
		}.start();
	}

	public void runtaskHeart() {
		// Unlike runGetDetail, a visible loading dialog does not stop this request; it just stays
		// up until the like reply (code 3) dismisses it.
		if (isNetworkConnected()) {

			if (!loading.isShowing()) {
				loading.show();
			}
			new Thread() {
				public void run() {

					String uid = getCurrentUser().getId();
					if (uid == null || uid.equals("") || uid.endsWith("null")) {
						uid = "0";
					}
					resTaskHeart = dao.taskHeart(uid, taskpointid, android_id);
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	// 获取评论
	public void runGetComment() {
		if (isNetworkConnected()) {

			if (!loading.isShowing()) {
				loading.show();
			}
			new Thread() {
				public void run() {
					String uid = getCurrentUser().getId();
					if (uid == null || uid.equals("") || uid.endsWith("null")) {
						uid = "0";
					}
					// Asks for the next page by offset and size: with 10 comments already in the
					// adapter and a page size of 5 it sends "10" and "5". Reply code 5.
					resComment = dao
							.getComment(uid, taskpointid, adapter.getCount()
									+ "", adapter.pagesize + "");
					Message msg = handler.obtainMessage();
					msg.arg1 = 5;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	public void runFavorite() {
		// A missing or anonymous id opens the login screen instead of sending the favorite
		// request.
		final String uid = getCurrentUser().getId();
		if (uid == null || uid.equals("") || uid.endsWith("null")) {
			Intent intent = new Intent();
			intent.setClass(this, HLoginActivity.class);
			startActivity(intent);
		} else {
			if (isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
				}
				new Thread() {
					public void run() {
						resFavorite = dao.favorite(uid, taskpointid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
					}
				}.start();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void runSend() {
		// Checks login, then that the comment text is not empty, before touching the network; the
		// text is read again inside the thread when it is sent. Reply code 6.
		final String uid = getCurrentUser().getId();
		if (uid == null || uid.equals("") || uid.endsWith("null")) {
			Intent intent = new Intent();
			intent.setClass(this, HLoginActivity.class);
			startActivity(intent);
		} else {
			if (editContent.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
				}
				new Thread() {
					public void run() {
						resSendComment = dao.addcomment(uid, taskpointid,
								editContent.getText().toString());
						Message msg = handler.obtainMessage();
						msg.arg1 = 6;
						msg.sendToTarget();
					}
				}.start();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Gives the share handlers and the share panel this screen as a BaseActivity.
	 */
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	@SuppressWarnings("static-access")
	public void onClick(View v) {
		// Handles clicks from the registered views and from the registration popup's two buttons,
		// which also name this activity as their listener.
		switch (v.getId()) {
		case R.id.imageBack:
			this.finish();

			break;

		case R.id.imageView4:
			runFavorite();
			break;

		case R.id.imageView5:
			runtaskHeart();
			break;
		case R.id.servicephone:
			// Opens the dialer with the number filled in, only when a real number was received;
			// ACTION_DIAL does not place the call itself.
			if (servicephone != null && !servicephone.equals("null")
					&& !servicephone.equals("")) {
				Intent intentsp = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ servicephone));
				startActivity(intentsp);
			}
			break;
		
		case R.id.textFx:
		case R.id.imageView6:
			// Share content is rebuilt on every tap from the current task name, which stays null
			// until the detail reply has set it; the task id is added to the page link.
			initShareData(taskName, taskName,
					"http://cms.taskshare.example/Mobile/TaskDetail?taskid="
							+ taskpointid);
			mController.openShare(getActivity(), false);
			break;
		case R.id.submit:
			String uid = getCurrentUser().getId();
			// Anonymous users go to login; the break skips all registration logic.
			if (uid == null || uid.equals("") || uid.endsWith("null")) {
				Intent intentl = new Intent();
				intentl.setClass(this, HLoginActivity.class);
				startActivity(intentl);
				break;
			}
			// Already registered, so confirm a cancel. When the prefetched taskMsg parses, the
			// prompt names the time limit and the experience lost, with any minus sign removed, so
			// an exp of "-20" reads as 20. If taskMsg has not arrived or a field is missing, the
			// plain question stays.
			if (hasSignUp) {
				String altermsg = "是否取消任务？";
				if (taskMsg != null && !taskMsg.equals("")) {
					JSONObject jonsmsg;
					try {
						jonsmsg = JSONHelper.JSONTokener(taskMsg);
						altermsg = "任务开始前"
								+ jonsmsg.getString("time")
								+ " ，取消任务会扣除"
								+ jonsmsg.getString("exp").replace("-", "")
								+ "经验值。\n是否取消任务？";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new AlertDialog.Builder(this)
						.setMessage(altermsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Confirming starts the cancel request; the negative
										// button only closes the dialog.
										runCancle();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								}).show();
				// 取消任务

			} else {
				// Password tasks open the password popup; its result arrives through
				// passWordHasSet, dismiss or seeOther. return leaves onClick at once.
				if (exectype == 2) {

					isShowPassWindow = true;
					PopupWindow pw = PasswordWindow.creatPasswordDialog(this,
							this);
					pw.showAtLocation(
							(View) this.findViewById(R.id.mainRelativeLayout),
							Gravity.CENTER, 0, 0);

					return;
				}
				// 报名

				isShowPassWindow = true;
				// Other tasks show a full-screen popup with a role choice; its submit and cancel
				// buttons come back into this same onClick.
				View viewDia = LayoutInflater.from(this).inflate(
						R.layout.pop_com_reg, null);
				radioGroup = (RadioGroup) viewDia.findViewById(R.id.lineRadio);
				viewDia.findViewById(R.id.popSubmit).setOnClickListener(this);
				viewDia.findViewById(R.id.popCancle).setOnClickListener(this);
				regDialog = new PopupWindow(viewDia, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				regDialog.showAtLocation(
						(View) this.findViewById(R.id.mainRelativeLayout),
						Gravity.CENTER, 0, 0);

			}
			break;
		case R.id.tastAddres:
			// Coordinates are passed on as the strings received. The detail branch hides this
			// button when X is "0", "null" or empty.
			Intent intent = new Intent();
			intent.setClass(this, TaskDetialMapActivity.class);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			startActivity(intent);
			break;
		case R.id.popCancle:
			regDialog.dismiss();
			break;
		case R.id.popSubmit:
			// The two radio buttons map to registration types "2" and "1". With nothing checked, a
			// toast appears and the return keeps the popup open.
			if (radioGroup.getCheckedRadioButtonId() == R.id.zhuanyuan) {
				regtype = "2";
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.ditui) {
				regtype = "1";
			} else {
				Toast.makeText(getApplicationContext(), "请选择报名类型", Toast.LENGTH_SHORT).show();
				return;
			}
			regDialog.dismiss();
			runTaskreg();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Share platforms that log in through SSO return here; passing the result to the handler
		// for this request code lets that login finish.
		super.onActivityResult(requestCode, resultCode, data);
		// 处理SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Registers WeChat twice, the second handler set to post to Moments, plus QQ and QZone through
	 * addToSocialSDK, and Sina and Tencent Weibo as SSO handlers. Keys come from Config.
	 */
	private void initShare() {

		// 添加微信平台

		UMWXHandler wxHandler = new UMWXHandler(this, Config.weixin_appid,
				Config.weixin_appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, Config.weixin_appid,
				Config.weixin_appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				Config.qq_appid, Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();
		// 添加新浪SSO授权

		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				Config.qq_zone_appid, Config.qq_zone_appkey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Sets one content object per platform. The link is appended to the text for WeChat, Moments,
	 * QZone and both Weibo platforms; QQ gets the text alone plus the app icon, and QZone also
	 * gets the icon.
	 */
	private void initShareData(String title, String content, String url) {

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content + url
				+ "");
		weixinContent.setTargetUrl(url);
		weixinContent.setTitle(title);
		weixinContent.setAppWebSite(url);
		mController.setShareMedia(weixinContent);

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content + url + "");
		circleMedia.setTargetUrl(url);
		circleMedia.setTitle(title);
		mController.setShareMedia(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(getActivity(), R.drawable.icon));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		// 空间

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content + url + "");
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		UMImage img = new UMImage(this, R.drawable.icon);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// 微博 腾讯
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(content
				+ url + "");
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);

		// 微博 新浪
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(content
				+ url + "");
		sinaShare.setTitle(title);
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);

	}

	/**
	 * Created with the activity, so messages run on the main thread. arg1 picks the branch: 1
	 * detail, 2 view count, 3 like, 4 favorite, 5 comment page, 6 sent comment, 7 registration, 8
	 * cancel. Every branch except 2 dismisses the loading dialog first. JSON errors are printed
	 * and leave the branch partly applied.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				loading.dismiss();
				JSONObject jsondetial;
				try {
					JSONObject jsonObject = JSONHelper.JSONTokener(resString);
					jsondetial = jsonObject.getJSONObject("detail");

					String imageUrl = jsondetial.getString("logourl");
					servicephone = jsondetial.getString("servicephone");
					// The server sends the literal text "null" for no number; the phone view is
					// then left as it was.
					if(!servicephone.equals("null")){
						viewUtil.setTextView(R.id.textPhone,servicephone);
						
					}
					// Task logo with rounded corners of radius 4, falling back to default_task.
					viewUtil.loadImageViewByUrlForCircle(R.id.imgTaskType,
							imageUrl, 4, R.drawable.default_task);
					viewUtil.setTextView(R.id.textName,
							jsondetial.getString("name"));
					taskName = jsondetial.getString("name");
					// Stored for the submit button: 2 means password registration.
					exectype = jsondetial.getInt("exectype");
					if (exectype == 2) {

						team.setImageResource(R.drawable.teamico1);
					} else {
						team.setImageResource(R.drawable.teamico2);
					}

					// The type names are joined with commas, so ["A","B"] becomes "A,B", and each
					// name also gets a colored label. The labels are cleared first, so a reload
					// from onResume does not add duplicates. Names not matched below appear only
					// in the joined text.
					JSONArray types = jsondetial.getJSONArray("type");
					linearLab.removeAllViews();
					String content = "";
					for (int i = 0; i < types.length(); i++) {
						String strTemp = types.getString(i);
						if (i == 0) {
							content = strTemp;
						} else {
							content = content + "," + strTemp;
						}

						// The branches differ only in text and background; labels use 10 sp text
						// with a 10 px right margin, and "案场拉访" and "商户拓展" share task_type_back6.
						if (strTemp.equals("广告派单")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back2);
							text1.setTextSize(10);
							text1.setText("广告派单");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("APP装机")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back5);
							text1.setTextSize(10);
							text1.setText("APP装机");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("客户留电")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back3);
							text1.setTextSize(10);
							text1.setText("客户留电");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("关注公众号")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back4);
							text1.setTextSize(10);
							text1.setText("关注公众号");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("案场拉访")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back6);
							text1.setTextSize(10);
							text1.setText("案场拉访");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("电话销售")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back7);
							text1.setTextSize(10);
							text1.setText("电话销售");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("促销推广")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back1);
							text1.setTextSize(10);
							text1.setText("促销推广");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("展会礼仪")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back8);
							text1.setTextSize(10);
							text1.setText("展会礼仪");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						} else if (strTemp.equals("商户拓展")) {
							TextView text1 = new TextView(TaskDetailActivity.this);
							text1.setBackgroundResource(R.drawable.task_type_back6);
							text1.setTextSize(10);
							text1.setText("商户拓展");
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							text1.setLayoutParams(lp);
							text1.setTextColor(getResources().getColor(
									R.color.text_grey_a));
							linearLab.addView(text1);
						}

					}
					viewUtil.setTextView(R.id.textCon, content);
					String strInputdate = jsondetial.getString("inputdate");
					// The publish time is parsed with format3 and shown with format2. A
					// ParseException is printed and inputdate stays null.
					Date inputdate=null;
					try {
						 inputdate = format3.parse(strInputdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					viewUtil.setTextView(R.id.textTime,
							format2.format(inputdate));
					viewUtil.setTextView(R.id.textAdd,
							jsondetial.getString("address"));
					viewUtil.setTextView(R.id.textCare,
							jsondetial.getString("favoritenum"));
					viewUtil.setTextView(R.id.textZan,
							jsondetial.getString("heartnum"));
					viewUtil.setTextView(R.id.textAdd,
							jsondetial.getString("address"));

					// Start and end are parsed the same way and shown as a month-day range joined
					// by "-".
					String strBegin = jsondetial.getString("begin");
					Date begin=null;
					try {
						 begin = format3.parse(strBegin);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String strEnd = jsondetial.getString("end");
					Date end=null;
					try {
						end = format3.parse(strEnd);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					viewUtil.setTextView(R.id.textDate,
							format1.format(begin) + "-" +format1.format(end));
					// Shows the manager count and the count of the other role together in one
					// line.
					viewUtil.setTextView(R.id.textPersonGod, "管理"
							+ jsondetial.getString("managernum") + ",地推"
							+ jsondetial.getString("beenum"));
					jsondetial.getString("type");

					int beesalarytype = jsondetial.getInt("beesalarytype");

					// Salary type 1 shows the amount formatted with the pattern "#0.##" per day;
					// any other value shows a negotiable label.
					if (beesalarytype != 1) {
						viewUtil.setTextViewFromHtml(R.id.textXzspdt, "地推" + ":"
								+ "面议");
					} else {
						viewUtil.setTextViewFromHtml(
								R.id.textXzspdt,
								"地推"
										+ ":"
										+ DataFormat.formatDouble(
												jsondetial.getDouble("beesalary"),
												"#0.##") + "元/天 ");
					}

					// Same rule for the manager salary, keyed on its own type field.
					if (jsondetial.getInt("managersalarytype") == 1) {
						viewUtil.setTextViewFromHtml(
								R.id.textXzspgl,
								"管理"
										+ ":"
										+ DataFormat.formatDouble(
												jsondetial.getDouble("managersalary"),
												"#0.##") + "元/天");
					} else {
						viewUtil.setTextViewFromHtml(R.id.textXzspgl, "管理"
								+ ":" + "面议 ");
					}

					viewUtil.setTextView(R.id.textRwjs,
							jsondetial.getString("taskmemo"));

					// X is kept as latitude and Y as longitude for the map screen. INVISIBLE hides
					// the map button but keeps its space in the layout.
					latitude = jsondetial.getString("X");
					longitude = jsondetial.getString("Y");
					if (jsondetial.getString("X").equals("0")
							|| jsondetial.getString("X").equals("null")
							|| jsondetial.getString("X").equals("")) {
						findViewById(R.id.tastAddres).setVisibility(
								View.INVISIBLE);
					}

					// Registrants are kept once per id in reply order, using the set for
					// duplicates. While scanning, a match with the current user switches the
					// button to its cancel state.
					JSONArray reglist = jsonObject.getJSONArray("reglist");

					if (reglist.length() != 0) {
						// Avatars use default_header while loading, on failure and for empty URLs,
						// are cached in memory and on disk, and get corners of 30 dp converted to
						// pixels.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnFail(R.drawable.default_header)
								.showImageOnLoading(R.drawable.default_header)
								.showImageForEmptyUri(R.drawable.default_header)
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.ARGB_8888)
								.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(getApplicationContext(),30)))
								.build();
						Set<String> set = new HashSet<String>();
						String currentUserid = getCurrentUser().getId();
						List<JSONObject> listreglist = new LinkedList<JSONObject>();
						for (int i = 0; i < reglist.length(); i++) {
							String id = reglist.getJSONObject(i).getString(
									"id");
							if (!set.contains(id)) {
								set.add(id);
								listreglist.add(reglist.getJSONObject(i));
							}
							if (currentUserid != null
									&& currentUserid.equals(id)
									&& !hasSignUp) {
								// The hasSignUp guard means the button switch and the
								// cancel-message fetch happen at most once per detail load, even
								// if the user's id appears twice.
								hasSignUp = true;

								viewUtil.setTextView(R.id.textBaoMing,
										"      取消报名");

								RelativeLayout relBtn = ((RelativeLayout) findViewById(R.id.relBtn));
								relBtn.setBackgroundResource(R.drawable.dotask_round_btn_1);
								ImageView img1 = ((ImageView) findViewById(R.id.imgCon));
								img1.setImageResource(R.drawable.task_cal);
								regid = reglist.getJSONObject(i).getString(
										"regid");

								// Fetches the cancel warning now so the confirm dialog can show it
								// later.
								runGetCancelTaskMsg();
							}
						}
						// Cleared before rebuilding so a reload does not append pages; the count
						// shown uses the list without duplicates.
						views.clear();
						viewUtil.setTextView(R.id.textPerson,
								listreglist.size() + "人");
		
						// 每页显示5个报名者
						for (int i = 0; i * 5 < listreglist.size(); i++) {
							View view = inflater.inflate(
									R.layout.list_item_viewpager, null);
							if (i * 5 < listreglist.size()) {
								ImageView img = ((ImageView) view
										.findViewById(R.id.imageView1));
								// imageUrl is reused for each avatar URL; the task logo has
								// already been requested above.
								imageUrl = listreglist.get(i * 5).getString(
										"avatarurl");
								ImageLoader.getInstance().displayImage(imageUrl,
										img, options);
								TextView text = (TextView) view
										.findViewById(R.id.textView1);
								text.setText(listreglist.get(i * 5).getString(
										"name"));
							}
							if (i * 5 + 1 < listreglist.size()) {
								ImageView img = ((ImageView) view
										.findViewById(R.id.imageView2));
								imageUrl = listreglist.get(i * 5 + 1).getString(
										"avatarurl");
								ImageLoader.getInstance().displayImage(imageUrl,
										img, options);
								TextView text = (TextView) view
										.findViewById(R.id.textView2);
								text.setText(listreglist.get(i * 5 + 1)
										.getString("name"));
							}

							if (i * 5 + 2 < listreglist.size()) {
								ImageView img = ((ImageView) view
										.findViewById(R.id.imageView3));
								imageUrl = listreglist.get(i * 5 + 2).getString(
										"avatarurl");
								ImageLoader.getInstance().displayImage(imageUrl,
										img, options);
								TextView text = (TextView) view
										.findViewById(R.id.textView3);
								text.setText(listreglist.get(i * 5 + 2)
										.getString("name"));
							}
							if (i * 5 + 3 < listreglist.size()) {
								ImageView img = ((ImageView) view
										.findViewById(R.id.imageView4));
								imageUrl = listreglist.get(i * 5 + 3).getString(
										"avatarurl");
								ImageLoader.getInstance().displayImage(imageUrl,
										img, options);
								TextView text = (TextView) view
										.findViewById(R.id.textView4);
								text.setText(listreglist.get(i * 5 + 3)
										.getString("name"));
							}
							if (i * 5 + 4 < listreglist.size()) {
								ImageView img = ((ImageView) view
										.findViewById(R.id.imageView5));
								imageUrl = listreglist.get(i * 5 + 4).getString(
										"avatarurl");
								ImageLoader.getInstance().displayImage(imageUrl,
										img, options);
								TextView text = (TextView) view
										.findViewById(R.id.textView5);
								text.setText(listreglist.get(i * 5 + 4)
										.getString("name"));
							}
							views.add(view);
						}

					} else {
						// With no registrants the whole pager area is removed from the layout.
						container.setVisibility(View.GONE);
					}
					// A new adapter makes the pager read the rebuilt page list.
					viewPager.setAdapter(new MyAdapter());

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.arg1 == 2) {

				JSONObject jsonobject;
				try {
					// The view-count reply is parsed, but no view changes whatever message it
					// holds.
					jsonobject = JSONHelper.JSONTokener(resView);
					jsonobject.getString("message").equals("OK");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 点赞
			} else if (msg.arg1 == 3) {
				loading.dismiss();
				try {
					JSONObject jsonobject;
					jsonobject = JSONHelper.JSONTokener(resTaskHeart);
					String message = jsonobject.getString("message");
					// On "OK" the shown count goes up by one locally, "7" becoming "8", without
					// reloading; any other message is reported as an earlier like.
					if (message.equals("OK")) {

						Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT)
								.show();
						String numZan = viewUtil.getTextViewText(R.id.textZan);
						viewUtil.setTextView(R.id.textZan,
								(Integer.parseInt(numZan) + 1) + "");
					} else {
						Toast.makeText(getApplicationContext(), "已经点过赞", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} // 收藏
			else if (msg.arg1 == 4) {
				loading.dismiss();
				try {
					JSONObject jsonobject;
					jsonobject = JSONHelper.JSONTokener(resFavorite);
					String message = jsonobject.getString("message");
					// Same local +1 as the like branch; of the failure messages only "已经收藏该任务"
					// produces a toast.
					if (message.equals("OK")) {

						Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT)
								.show();
						String numCare = viewUtil
								.getTextViewText(R.id.textCare);
						viewUtil.setTextView(R.id.textCare,
								(Integer.parseInt(numCare) + 1) + "");
					} else if (message.equals("已经收藏该任务")) {
						Toast.makeText(getApplicationContext(), "已经收藏该任务", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} // 评论
			else if (msg.arg1 == 5) {
				loading.dismiss();
				try {
					List<JSONObject> jsonComment = JSONHelper
							.JSONArray(resComment);

					// A non-empty page is appended and the list shown. A reply shorter than the
					// page size means nothing is left, so 3 of 5 hides the load-more button while
					// 5 of 5 keeps it labelled.
					if (jsonComment.size() > 0) {
						adapter.addAll(jsonComment);
						adapter.notifyDataSetChanged();
						listPingLun.setVisibility(View.VISIBLE);
					}

					if (jsonComment.size() >= adapter.pagesize) {
						btnLoadMore.setText("加载更多");
					} else {
						btnLoadMore.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} // 发送评论
			else if (msg.arg1 == 6) {
				loading.dismiss();
				try {
					JSONObject jsonObject = JSONHelper.JSONTokener(resSendComment);
					Boolean success = jsonObject.getBoolean("success");

					// On success the comment is added at the top from local data instead of
					// reloading. Its fields and its "inputdate", in format3's pattern, have the
					// same shape the comment list reads.
					if (success) {
						Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
								.show();
						// 将评论添加到第一行
						JSONObject jsonComment = new JSONObject();
						jsonComment.put("uid", getCurrentUser().getId());
						jsonComment.put("name", getCurrentUser().getName());
						jsonComment.put("content", editContent.getText());

						jsonComment.put("avatarurl", getCurrentUser()
								.getAvatarurl());

						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						jsonComment.put("inputdate",
								format.format(new Date()));
						adapter.getList().add(0, jsonComment);
						adapter.notifyDataSetChanged();
						// A count of 1 means this is the first comment, so the list becomes
						// visible only now.
						if (adapter.getCount() == 1) {
							listPingLun.setVisibility(View.VISIBLE);
						}

						// 清空输入框
						editContent.setText("");
						// Clears the input and toggles the soft keyboard so it closes after
						// sending.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} // 报名
			else if (msg.arg1 == 7) {
				loading.dismiss();
				try {
					// The registration reply has its own field. The like, favorite and comment
					// replies can dismiss the shared loading dialog while the detail load runs, so
					// the two can be in flight together.
					JSONObject jsonObject = JSONHelper.JSONTokener(resTaskreg);
					Boolean success = jsonObject.getBoolean("success");

					// Success switches the button to its cancel state, takes the new registration
					// id from "data" and prefetches the cancel warning. Failure shows the server's
					// message.
					if (success) {
						Toast.makeText(getApplicationContext(), "报名成功", Toast.LENGTH_SHORT)
								.show();
						hasSignUp = true;

						viewUtil.setTextView(R.id.textBaoMing, "      取消报名");

						RelativeLayout relBtn = ((RelativeLayout) findViewById(R.id.relBtn));
						relBtn.setBackgroundResource(R.drawable.dotask_round_btn_1);
						ImageView img1 = ((ImageView) findViewById(R.id.imgCon));
						img1.setImageResource(R.drawable.task_cal);
						regid = jsonObject.getString("data");
						runGetCancelTaskMsg();
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} // 取消报名
			else if (msg.arg1 == 8) {
				loading.dismiss();
				JSONObject cancelReply;
				try {

					cancelReply = JSONHelper.JSONTokener(strCancle);
					String message = cancelReply.getString("message");
					// The server's message is shown either way; only success returns the button to
					// its register state and clears hasSignUp.
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

					if (cancelReply.getBoolean("success")) {

						hasSignUp = false;

						viewUtil.setTextView(R.id.textBaoMing, "      立即报名");

						RelativeLayout relBtn = ((RelativeLayout) findViewById(R.id.relBtn));
						relBtn.setBackgroundResource(R.drawable.btn_round_shap);
						ImageView img1 = ((ImageView) findViewById(R.id.imgCon));
						img1.setImageResource(R.drawable.bm_ico);
					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}

			}
		}

	};

	/**
	 * Serves the prepared pages from views. instantiateItem adds the stored view and returns that
	 * same view, which is why isViewFromObject compares by identity.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets it be added again later, since addView rejects a view that
			// still has a parent.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:" + position);
			View view = views.get(position);

			container.addView(view);
			return views.get(position);
		}
	}

	/**
	 * Empty page-listener methods; the pager needs no page tracking here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	public String getFile(int position) {
		return "/img"
				+ (position + 1 >= 10 ? position + 1 : ("0" + (position + 1)))
				+ ".png";
	}

	@Override
	public void passWordHasSet(String password) {
		isShowPassWindow = false;
		if (password != null && password.length() == 6) {
			regPassWord = password;
			regtype = "0";
			runTaskreg();
		} else {
			Toast.makeText(getApplicationContext(), "密码不正确", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void dismiss() {
		// The password popup was closed without a password, so no registration runs.
		isShowPassWindow = false;

	}

	@Override
	public void seeOther() {
		// Returns to the home screen on its "tabDoTask" tab; CLEAR_TOP closes the screens above an
		// existing home instance.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab", "tabDoTask");
		startActivity(intent);

	}

	// 获取取消任务的提示信息
	public void runGetCancelTaskMsg() {
		// Runs without a network check, loading dialog or message; the reply only sits in taskMsg
		// until the next submit tap. A tap that comes earlier shows the plain cancel question.
		new Thread() {
			public void run() {

				taskMsg = doTaskdao.getCancelTaskMsg(regid);
			}
		}.start();

	}

	// 取消任务
	public void runCancle() {
		// Follows the same busy check as runGetDetail, so a visible loading dialog stops the
		// request. It sends the user id, task id and regid; reply code 8.
		if (isNetworkConnected()) {

			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}
			new Thread() {
				public void run() {

					strCancle = doTaskdao.canceltask(getCurrentUser().getId(),
							taskpointid, regid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 8;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}
}
