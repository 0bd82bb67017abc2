/*
 * Runs the home screen as a three-tab TabHost. The TabFindTask, TabDoTask and TabSelf helpers
 * drive the panes, TabMsg is bound to a further view, and three buttons act as the tab bar through
 * changeRadio. onCreate also starts a location client that stores coordinates and address through
 * mapPut. It fetches the unread-message count on a worker thread and registers a broadcast
 * receiver for the "flag" action, and onDestroy undoes both. Worker threads pass results to the UI
 * thread through handler, which switches the badge image on all three buttons. onActivityResult
 * routes filter choices from picker screens to tabFindTask and reload flags to the tab helpers.
 */
package com.evbemex.zkq;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evbemex.zkq.dao.TabMsgDAO;
import com.evbemex.zkq.update.UpdateManager;
import com.evbemex.zkq.util.SharedPreferencesUtil;

public class HomeActivity extends BaseActivity{
	/**
	 * Request codes that onActivityResult switches on, sending the returned value to the matching
	 * tabFindTask setter.
	 */
	public static final int CITY_SELECT_FIND_TASK=0;
	public static final int REGION_SELECT_FIND_TASK=1;
	public static final int TYPE_SELECT_FIND_TASK=2;
	public static final int ORDER_SELECT_FIND_TASK=3;
	private TabHost mTabHost;
	public TabFindTask tabFindTask;
	public TabDoTask tabDoTask;
	public TabSelf tabSelf;
	TabMsgDAO msgdao;
	/**
	 * Unread count kept as text, written by the worker thread in runGetMsgNum and read by handler;
	 * "0" means no badge.
	 */
	public String msgnum;
	public TabMsg tabMsg;
	public SysMsgReceiver sysMsgReceiver;
	
	private Button radioFindTask;//找任务
	private Button radioDoTask;//在做的任务
	private Button radioSelf;//我的中心

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The UpdateManager instance is not kept in a field.
		new UpdateManager(this);
		
		mTabHost= (TabHost)findViewById(R.id.tabhost);
		// setup() must come before addTab because this TabHost is found by id rather than hosted
		// by a TabActivity.
		mTabHost.setup();
		// changeRadio switches panes by these tags, so "findTask", "doTask" and "self" must match
		// the strings used there.
		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("findTask");
		tabSpec2.setContent(R.id.tabFindTask);
		tabSpec2.setIndicator("findTask");
		mTabHost.addTab(tabSpec2);

		TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec("doTask");
		tabSpec3.setContent(R.id.tabDoTask);
		tabSpec3.setIndicator("doTask");
		mTabHost.addTab(tabSpec3);

		TabHost.TabSpec tabSpec5 = mTabHost.newTabSpec("self");
		tabSpec5.setContent(R.id.tabSelf);
		tabSpec5.setIndicator("self");
		mTabHost.addTab(tabSpec5);
		
		radioFindTask =(Button)  findViewById(R.id.radioFindTask);
		radioFindTask.setOnClickListener(this);
		radioDoTask  =(Button)    findViewById(R.id.radioDoTask);
		radioDoTask.setOnClickListener(this);
	    radioSelf =(Button)   findViewById(R.id.radioSelf);
	    radioSelf.setOnClickListener(this);
	    
	    
	    // Must follow the three button lookups, since it reads and resizes their compound
	    // drawables.
	    changeTabIconSize();
	    
		tabFindTask=new TabFindTask(findViewById(R.id.tabFindTask), this);
		tabDoTask=new TabDoTask(findViewById(R.id.tabDoTask), this);
		tabSelf=new TabSelf(findViewById(R.id.tabSelf), this);
		tabMsg=new TabMsg(findViewById(R.id.tabMsg), this);
		// TabHost shows the first tab added, so only the find-task helper is made current here.
		tabFindTask.changeCurrent();
		
		initLocation();
		msgdao=new TabMsgDAO();
		msgnum="0";
		runGetMsgNum();
		// A "tab" extra equal to "tabDoTask" opens straight on the in-progress tab; a missing or
		// different value leaves find-task showing.
		String tab=getIntent().getStringExtra("tab");
		if(tab!=null&&tab.equals("tabDoTask")){
			changeRadio(R.id.radioDoTask);
		}
		registerReceiver();
	}
	public void registerReceiver(){
		sysMsgReceiver=new SysMsgReceiver();
		// The filter matches only the action string "flag", so only broadcasts with that action
		// reach SysMsgReceiver.
		IntentFilter filter=new IntentFilter();
		filter.addAction("flag");
		registerReceiver(sysMsgReceiver, filter);
	}		
	@Override
	protected void onResume() {
		super.onResume();	
		
		// The avatar loads only when its URL is non-null, non-empty and not the literal text
		// "null".
		if(getCurrentUser().getAvatarurl()!=null&&!getCurrentUser().getAvatarurl().equals("")&&!getCurrentUser().getAvatarurl().equals("null")){
			viewUtil.loadImageViewByUrlForCircle(R.id.imageHeader,getCurrentUser().getAvatarurl(),35);
		}
		
		// The count is fetched again each time the screen returns to the front, so the badge
		// follows messages read elsewhere.
		runGetMsgNum();
	}
	/** Started in onCreate and stopped in onDestroy. */
	LocationClient mLocClient;
	public void initLocation(){
		mLocClient=new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Values are stored as strings, with latitude under "Y" and longitude under "X",
				// in the bd09ll coordinate type set below.
				if(location!=null){
					mapPut("Y", String.valueOf(location.getLatitude()));
					mapPut("X", String.valueOf(location.getLongitude()));
					mapPut("locCity", location.getCity());
					mapPut("locAddress", location.getAddrStr());
				}
			}
		});
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * Icons are 48 px by default and 30 px when the screen is under 500 px wide; a 480 px screen
	 * gives 30. Each button needs a left drawable, because index 0 is dereferenced. setBounds is
	 * needed because setCompoundDrawables draws with the drawable's own bounds.
	 */
	private void changeTabIconSize(){
		int iconSize=48;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.widthPixels<500)
			iconSize=30;
		Drawable[] drawables;
		drawables=radioFindTask.getCompoundDrawables();
		drawables[0].setBounds(0, 0, iconSize,iconSize);
		radioFindTask.setCompoundDrawables(drawables[0], null, null, null);
		
		drawables=radioDoTask.getCompoundDrawables();
		drawables[0].setBounds(0, 0, iconSize,iconSize);
		radioDoTask.setCompoundDrawables(drawables[0], null, null, null);
		
		drawables=radioSelf.getCompoundDrawables();
		drawables[0].setBounds(0, 0, iconSize,iconSize);
		radioSelf.setCompoundDrawables(drawables[0], null, null, null);
	}
	
	/**
	 * Each button is checked on its own. The one whose id matches gets the highlight colour and
	 * its "_1" drawable, and its pane becomes current, while the other two revert to "_0" and the
	 * normal colour. An id that matches no button resets all three and switches no pane.
	 */
	@SuppressLint("NewApi") public void changeRadio(int id){
		Drawable drawable;
		if(id==R.id.radioFindTask){
			radioFindTask.setTextColor(getResources().getColor(R.color.tab_txt_high));
			drawable=getResources().getDrawable(R.drawable.tab2_1);
			radioFindTask.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			mTabHost.setCurrentTabByTag("findTask");
			tabFindTask.changeCurrent();
		}else{
			radioFindTask.setTextColor(getResources().getColor(R.color.tab_txt));
			drawable=getResources().getDrawable(R.drawable.tab2_0);
			radioFindTask.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		if(id==R.id.radioDoTask){
			radioDoTask.setTextColor(getResources().getColor(R.color.tab_txt_high));
			drawable=getResources().getDrawable(R.drawable.tab3_1);
			radioDoTask.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			mTabHost.setCurrentTabByTag("doTask");
			tabDoTask.changeCurrent();
		}else{
			radioDoTask.setTextColor(getResources().getColor(R.color.tab_txt));
			drawable=getResources().getDrawable(R.drawable.tab3_0);
			radioDoTask.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		if(id==R.id.radioSelf){
			drawable=getResources().getDrawable(R.drawable.tab4_1);
			radioSelf.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			radioSelf.setTextColor(getResources().getColor(R.color.tab_txt_high));
			mTabHost.setCurrentTabByTag("self");
			tabSelf.changeCurrent();
		}else{
			drawable=getResources().getDrawable(R.drawable.tab4_0);
			radioSelf.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			radioSelf.setTextColor(getResources().getColor(R.color.tab_txt));
		}
		// setCompoundDrawablesWithIntrinsicBounds above resets the icons to their natural size, so
		// they are shrunk again here.
		changeTabIconSize();
	}
	

	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		changeRadio(id);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CITY_SELECT_FIND_TASK:
			String city=data.getStringExtra("city");
			// The chosen city is saved under "preCity" as well as applied to the find-task pane.
			mapPut("preCity", city);
			tabFindTask.setCity(city);
			break;
		case REGION_SELECT_FIND_TASK:
			String region=data.getStringExtra("data");
			tabFindTask.setRegion(region);
			break;
		case TYPE_SELECT_FIND_TASK:
			String type=data.getStringExtra("data");
			tabFindTask.setTaskType(type);
			break;
		case ORDER_SELECT_FIND_TASK:
			String order=data.getStringExtra("data");
			tabFindTask.setContent(order);
			break;
		// Codes 4 through 7 act only when "needReload" is true. They mark the helpers for a fresh
		// load (4 to 6 mark three, 7 marks only do-task and self) and then reactivate one pane:
		// do-task for 4 and 5, self for 6 and the message pane for 7.
		case 4:
		case 5:
			if(data.getBooleanExtra("needReload", false)){
				tabDoTask.setNeedFirstLoad(true);
				tabSelf.setNeedFirstLoad(true);
				tabMsg.setNeedFirstLoad(true);
				tabDoTask.changeCurrent();
			}
			break;
		case 6:
			if(data.getBooleanExtra("needReload", false)){
				tabSelf.setNeedFirstLoad(true);
				tabDoTask.setNeedFirstLoad(true);
				tabMsg.setNeedFirstLoad(true);
				tabSelf.changeCurrent();
			}
			break;
		case 7:
			if(data.getBooleanExtra("needReload", false)){
				tabSelf.setNeedFirstLoad(true);
				tabDoTask.setNeedFirstLoad(true);
				tabMsg.setNeedFirstLoad(true);
				tabMsg.changeCurrent();
			}
			break;
		case 8:
			if(data.getBooleanExtra("needReload", false)){
				// With "updateView" set, only the self pane refreshes. Otherwise the helpers are
				// marked for reload and the login screen replaces this activity through finish().
				if(data.getBooleanExtra("updateView", false))
					tabSelf.changeCurrent();
				else{
					changeRadio(R.id.tabFindTask);
					tabSelf.setNeedFirstLoad(true);
					tabDoTask.setNeedFirstLoad(true);
					Intent aintent=new Intent(this, HLoginActivity.class);
					startActivity(aintent);
					finish();
				}
			}
			break;
		case 9:
			// Badges are cleared on screen at once, before the server-side clear runs in the
			// background.
			viewUtil.setImageViewByRes(R.id.findMsg, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.doMsg, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.selfMsg, R.drawable.h_msg);			
			runClearNewMsg();
			break;
		default:
			break;
		}
	}
	/**
	 * Built on the UI thread, so handleMessage can touch views. arg1 1 shows the badge unless the
	 * count is "0", and hides it for "0". arg1 2 from runClearNewMsg asks for the count again, since
	 * the count that onResume fetches on return from the messages can reach the server before the
	 * clear.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					if(!msgnum.equals("0")){
								viewUtil.setImageViewByRes(R.id.selfMsg, R.drawable.h_msg1);
								viewUtil.setImageViewByRes(R.id.findMsg, R.drawable.h_msg1);
								viewUtil.setImageViewByRes(R.id.doMsg, R.drawable.h_msg1);
					}else{
						viewUtil.setImageViewByRes(R.id.selfMsg, R.drawable.h_msg);
						viewUtil.setImageViewByRes(R.id.findMsg, R.drawable.h_msg);
						viewUtil.setImageViewByRes(R.id.doMsg, R.drawable.h_msg);
					}
					break;
				case 2:
					runGetMsgNum();
					break;
				default:
					break;
				}
			}
		
	};
		/**
		 * Each call starts a new thread. With no user id, or an id of "0", msgnum becomes "0" but
		 * no message is sent, so the badges keep their current image.
		 */
		public void runGetMsgNum() {    
			new Thread() {    
			public void run() {      
				String uid=getCurrentUser().getId();
				if(uid!=null&&!uid.equals("0")){
					msgnum = msgdao.getmsgnum(uid);  
					Message msg=handler.obtainMessage();
					msg.arg1=1;
					msg.sendToTarget();
				}else{
					msgnum="0";
				}
			}    
			}.start();  
			} 	
		/**
		 * When the server-side clear finishes, arg1 2 makes handler fetch the count again.
		 */
		public void runClearNewMsg() {    
			new Thread() {    
			public void run() {      
					msgdao.clearnewmsg(getCurrentUser().getId());
					Message msg=handler.obtainMessage();
					msg.arg1=2;
					msg.sendToTarget();
			}    
			}.start();  
		}
		/**
		 * Any "flag" broadcast lights the badge on all three buttons and saves "hasnewmsg" as
		 * "true"; "newresponse" is also saved when the intent is non-null.
		 */
		public class SysMsgReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				SharedPreferencesUtil.saveValue(HomeActivity.this, "hasnewmsg", "true");
				viewUtil.setImageViewByRes(R.id.selfMsg, R.drawable.h_msg1);
				viewUtil.setImageViewByRes(R.id.findMsg, R.drawable.h_msg1);
				viewUtil.setImageViewByRes(R.id.doMsg, R.drawable.h_msg1);
				if(intent!=null){
					SharedPreferencesUtil.saveValue(HomeActivity.this, "newresponse", "true");
				}
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// These two calls pair with registerReceiver and initLocation in onCreate.
			unregisterReceiver(sysMsgReceiver);
			mLocClient.stop();
		}


}
