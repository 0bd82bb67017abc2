/*
 * Builds the home tab: an image slideshow with dot indicators above a task list, plus category
 * views that switch to the find-task tab. runGetData fetches picture and task JSON on a worker
 * thread into resFocusPic and resTask, then posts arg1 2. The handler rebuilds the list adapter
 * and the slideshow pages, then starts the ScrollTask timer. ScrollTask runs on the executor
 * thread, bumps currentItem under the viewPager lock and posts arg1 1 so the page change happens
 * on the main thread. changeCurrent is the entry point each time the tab is shown, and onStop
 * stops the timer that changeCurrent later restarts.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evbemex.zkq.adapter.HomeAdapter;
import com.evbemex.zkq.dao.TabHomeDAO;
import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHome implements View.OnClickListener {
	private View view;
	private HomeActivity activity;
	
	
	/**
	 * Set true by the constructor and cleared only after a load that yields at least one focus
	 * picture; while it stays true, every changeCurrent call fetches again.
	 */
	public boolean needFirstLoad;
	
	protected LoadingDialog loading;
	private TabHomeDAO dao;

	private List<ImageView> imageViews;// 滑动的图片集合

	private List<View> dots; // 图片标题正文的那些点

	/**
	 * Index of the slideshow page to show; ScrollTask wraps it modulo the picture count.
	 */
	private int currentItem = 0; // 当前图片的索引号

	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;

	private ViewPager viewPager;// 画廊控件

	private LinearLayout containerView;

	private HomeAdapter adapter;

	private NoScrollListView list;
	private ScrollView scroll;
	
	/**
	 * Raw replies written by the worker thread in runGetData and read by the handler on the main
	 * thread after the arg1 2 message.
	 */
	private String resTask;
	
	private String resFocusPic;
	private String city;
	// arg1 == 1: advance the slideshow; arg1 == 2: show the loaded tasks and focus pictures
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// Moving the pager makes MyPageChangeListener.onPageSelected run, which moves the
				// focused dot to the same index.
				viewPager.setCurrentItem(currentItem);
				
			} else if (msg.arg1 == 2) {
				try {
					if (resTask != null && !resTask.equals("")) {

						// The old tasks are cleared only when a non-empty response parses; an
						// empty or unparseable response keeps the previous list.
						List<JSONObject> tasks = JSONHelper
								.JSONArray(resTask);
						adapter.clear();
						adapter.notifyDataSetChanged();
						if (tasks != null && tasks.size() > 0) {
							adapter.addAll(tasks);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The slideshow is torn down only if the reply parses as a JSON array; a parsed
				// but empty array clears the pages and dots but leaves the timer and needFirstLoad
				// untouched.
				if (resFocusPic != null && !resFocusPic.equals("")) {
					try {
						resImage = new JSONArray(resFocusPic);
						dots.clear();
						imageViews.clear();
						containerView.removeAllViews();

						if (resImage != null && resImage.length() > 0) {
							// One ImageView and one dot are added per entry, so imageViews, dots
							// and resImage share indices; the click handler in instantiateItem
							// relies on this.
							for (int i = 0; i < resImage.length(); i++) {
								ImageView imageView = new ImageView(activity);

								String imageUrl = "";
								try {
									// A missing picurl leaves the URL empty but the page is still
									// added, so the indices stay aligned.
									imageUrl = resImage.getJSONObject(i)
											.getString("picurl");
								} catch (Exception e) {
									e.printStackTrace();
								}

								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
										.build();

								ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);

								imageViews.add(imageView);

								View view = new View(activity);
								// The first dot starts focused to match page 0 and the oldPosition
								// of 0 in the new page listener.
								if (i == 0)
									view.setBackgroundResource(R.drawable.dot_focused);
								else
									view.setBackgroundResource(R.drawable.dot_normal);
								// Dot size and margins are raw pixels: 15 by 15 with 5 on each
								// side.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										15, 15);
								layoutParams.setMargins(5, 0, 5, 0);
								containerView.addView(view, layoutParams);
								dots.add(view);
							}
							// A fresh adapter makes the pager re-read getCount from the rebuilt
							// imageViews, and a fresh listener restarts oldPosition at 0.
							viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
							viewPager.setOnPageChangeListener(new MyPageChangeListener());
							// The slideshow starts only after at least one picture exists, so
							// ScrollTask never runs with an empty imageViews. It first fires after
							// 5 seconds, then every 5 seconds. A slideshow from an earlier load is
							// stopped first.
							if (scheduledExecutorService != null) {
								scheduledExecutorService.shutdown();
							}
							scheduledExecutorService = Executors
									.newSingleThreadScheduledExecutor();
							scheduledExecutorService
									.scheduleAtFixedRate(new ScrollTask(), 5, 5,
											TimeUnit.SECONDS);
							scroll.scrollTo(0,0);
							needFirstLoad = false;
						}
						// The posted runnable runs after this message is handled, so it comes
						// after scrollTo(0,0) and leaves the scroll view at offset 10; it is
						// posted even when no pictures came back.
						Runnable scrollViewRunable = new Runnable() {
							@Override
							public void run() {
								scroll.scrollTo(0, 10);
							}
						};
						handler.post(scrollViewRunable);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}

	};
	/**
	 * Last parsed picture array, kept so a page click can read that entry's taskpointid by
	 * position.
	 */
	JSONArray resImage = null;

	/**
	 * The view must contain every id looked up here; the eight category views and allApptask all
	 * route clicks to this object's onClick.
	 */
	public TabHome(View view, HomeActivity activity) {
		this.view = view;
		this.activity = activity;
		needFirstLoad = true;
		loading = LoadingDialog.createDialog(activity);

		dao = new TabHomeDAO();

		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();

		viewPager = (ViewPager) view.findViewById(R.id.vp);
		 containerView = (LinearLayout)view.findViewById(R.id.container_view);

		list = (NoScrollListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				// The adapter's item id is passed on as the taskpointid extra for
				// TaskDetailActivity.
				long taskpointid = adapter.getItemId(position);
				Intent intent = new Intent();
				intent.setClass(activity, TaskDetailActivity.class);
				intent.putExtra("taskpointid", taskpointid);				
				activity.startActivity(intent);
			}
		});
		scroll = (ScrollView) view.findViewById(R.id.scroll);

		adapter = new HomeAdapter(activity);
		list.setAdapter(adapter);
		list.setSelector(R.color.transparency);
		

		view.findViewById(R.id.rHot).setOnClickListener(this);
		view.findViewById(R.id.rNearby).setOnClickListener(this);
		view.findViewById(R.id.rHighSalary).setOnClickListener(this);
		view.findViewById(R.id.rNew).setOnClickListener(this);

		view.findViewById(R.id.rHot1).setOnClickListener(this);
		view.findViewById(R.id.rNearby1).setOnClickListener(this);
		view.findViewById(R.id.rHighSalary1).setOnClickListener(this);
		view.findViewById(R.id.rNew1).setOnClickListener(this);
		
		view.findViewById(R.id.allApptask).setOnClickListener(this);
		

		
	}

	public void changeCurrent() {
		
		// The timer is restarted only if an executor exists and was shut down, typically by
		// onStop; before the first successful load there is no executor, and the handler creates
		// it.
		if(scheduledExecutorService!=null && scheduledExecutorService.isShutdown()){
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService
					.scheduleAtFixedRate(new ScrollTask(), 5, 5,
							TimeUnit.SECONDS);
		}
		

		if(needFirstLoad){
			runGetData();
		}
		Runnable scrollViewRunable = new Runnable() {
			@Override
			public void run() {
				scroll.scrollTo(0, 10);
			}
		};
		handler.post(scrollViewRunable);
		
	}

	private class ScrollTask implements Runnable {
		public void run() {
			// currentItem is also written by onPageSelected on the main thread, under this same
			// lock.
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// With 3 pictures, currentItem steps 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViews.size();
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			}
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			synchronized (viewPager) {
				currentItem = position;
			}
			// oldPosition remembers the focused dot, so swapping two backgrounds keeps a single
			// dot focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View arg0, final int position) {
			imageViews.get(position)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("jjjjjjjjjjjjjjj", "点击了图片" + position);
							
							try {
								// Only a positive taskpointid opens the detail screen; a missing
								// key throws JSONException, which is logged, and nothing opens.
								long taskpointid = resImage.getJSONObject(position).getLong("taskpointid");
								if(taskpointid > 0){
									Intent intent = new Intent();
									intent.setClass(activity, TaskDetailActivity.class);
									intent.putExtra("taskpointid", taskpointid);				
									activity.startActivity(intent);	
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			((ViewPager) arg0).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

	}

	@Override
	public void onClick(View view) {

		// The button ids open screens with no extras; each category id and its "1" twin set the
		// same label on tabFindTask before switching to the find-task radio.
		switch (view.getId()) {
		case R.id.button1:
			Intent intent1 = new Intent();
			intent1.setClass(activity, TaskDetailActivity.class);

			activity.startActivity(intent1);
			break;
		case R.id.button2:
			Intent intent2 = new Intent();
			intent2.setClass(activity, LoginActivity2.class);

			activity.startActivity(intent2);
			break;
		case R.id.button3:
			Intent intent = new Intent();
			intent.setClass(activity, MapSearchActivity.class);

			activity.startActivity(intent);
			break;
		case R.id.rHot:
		case R.id.rHot1:
			activity.tabFindTask.setContent("APP装机");
			activity.changeRadio(R.id.radioFindTask);
			break;
		case R.id.rHighSalary:
		case R.id.rHighSalary1:
			activity.tabFindTask.setContent("关注公众号");
			activity.changeRadio(R.id.radioFindTask);
			break;
		case R.id.rNew:
		case R.id.rNew1:
			activity.tabFindTask.setContent("客户留电");
			activity.changeRadio(R.id.radioFindTask);
			break;
		case R.id.rNearby:
		case R.id.rNearby1:
			activity.tabFindTask.setContent("广告派单");
			activity.changeRadio(R.id.radioFindTask);
			break;
		case R.id.allApptask:
			activity.tabFindTask.setContent("不限");
			activity.changeRadio(R.id.radioFindTask);
			break;
		}
	}
	
	/**
	 * Only shuts the executor down; changeCurrent sees isShutdown and starts a new one.
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Runs both requests one after the other on a new thread, pictures first, then sends a single
	 * arg1 2 message once both replies are stored.
	 */
	private void runGetData() {
		new Thread() {
			public void run() {
				String uid = activity.getCurrentUser().getId();
				// A null, empty or literal "null" id is sent as "0".
				if (uid == null || uid.equals("") || uid.equals("null")) {
					uid = "0";
				}
				
				String city;
				
				// City choice: a non-empty preCity from the activity map wins, then the user's
				// city, then a fixed default name.
				if (activity.getMap().get("preCity") != null
						&& !activity.getMap().get("preCity").equals("")) {
					city = activity.getMap().get("preCity").toString();
					
				} else {
					city = activity.getCurrentUser().getCity();
					if (city == null || city.equals("null") || city.equals("")) {
						city = "上海市";
					}					
				}
				
				resFocusPic = dao.getadvpic(uid,city);
				resTask = dao.gettask(uid,city);
				
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.sendToTarget();
			}
		}.start();
	}
	
}
