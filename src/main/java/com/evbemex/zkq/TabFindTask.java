/*
 * Runs the find-task tab on a layout passed in. It wires that layout's controls, fills a
 * pull-to-refresh list with pages of tasks filtered by four label texts, and shows an
 * auto-advancing picture carousel. Each network call runs on a new background Thread that calls a
 * DAO and posts a Message to the shared handler, which switches on arg1 and updates views on the
 * main thread. The reload counter tags every page request, so a page asked for before the latest
 * pull-down is thrown away. The carousel runs on a scheduled executor; onStop shuts it down and
 * changeCurrent restarts it.
 */
package com.evbemex.zkq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.zkq.adapter.FindTaskAdapter;
import com.evbemex.zkq.dao.TabFindTaskDAO;
import com.evbemex.zkq.dao.TaskDetailDAO;
import com.evbemex.zkq.dialog.PasswordWindow;
import com.evbemex.zkq.dialog.PasswordWindowInterface;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the tab's controls and gets the entered password from the PasswordWindow
 * popup. It is not a View itself; it controls the view given to the constructor.
 */
@SuppressLint("CutPasteId")
public class TabFindTask implements View.OnClickListener,
		PasswordWindowInterface {

	private View view;

	private Button selectCity;
	private TextView textRegion;
	private TextView textTaskType;
	private TextView textTaskContent;
	/**
	 * Passed unchanged to dao.findTask. This class never assigns it, so it is null unless outside
	 * code sets it.
	 */
	public String isurgent;
	private List<ImageView> imageViews;// 滑动的图片集合

	private List<View> dots; // 图片标题正文的那些点

	private ViewPager viewPager;
	private LinearLayout containerView;
	/**
	 * A new executor is created each time focus pictures arrive (arg1 4). onStop and changeCurrent
	 * use this field to stop and restart it.
	 */
	private ScheduledExecutorService scheduledExecutorService; // 切换当前显示的图片
	private boolean needFirstLoad;
	private PullToRefreshListView mPullListView;

	private ListView mListView;
	private FindTaskAdapter findTaskAdapter;

	private TabFindTaskDAO dao;

	/**
	 * resRegion, resType and resContent hold the raw choice lists that are passed to
	 * ConditionActivity as "data". They stay null until runGetDics finishes, and setCity replaces
	 * resRegion.
	 */
	private String resRegion;
	private String resType;
	private String resContent;
	// Counts the pull-down reloads. A task page asked for before the latest reload is dropped.
	private int reload;

	/**
	 * The raw JSON text from dao.getadvpic. It is written on the runGetData thread and parsed by
	 * the handler when the arg1 4 message arrives.
	 */
	private String resFocusPic;
	/**
	 * Gives month-day hour:minute for the list's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Shared by the ScrollTask thread and the main thread. Both write it while holding the
	 * viewPager monitor.
	 */
	private int currentItem = 0;
	private HomeActivity activity;

	/**
	 * Kept after parsing so a carousel click can find the taskpointid for its page position.
	 */
	JSONArray resImage = null;

	/**
	 * Messages are dispatched on arg1. 1 means a task page is in msg.obj, 2 means districts were
	 * reloaded, 3 means the pager should advance, 4 means focus pictures are in resFocusPic, and 7
	 * means a registration reply is in msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// msg.arg2 carries the reload count from when runFindTask was called. A pull-down
				// since then makes the numbers differ, so the old page is never added to the new
				// list.
				if (msg.arg2 != reload) {
					return;
				}
				try {
					List<JSONObject> jsonArray = JSONHelper
							.JSONArray((String) msg.obj);
					findTaskAdapter.addAll(jsonArray);
					findTaskAdapter.notifyDataSetChanged();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// A page shorter than pagesize is treated as the last one. If pagesize were 10
					// and 7 rows came back, pull-up loading is switched off.
					if (jsonArray.size() < findTaskAdapter.pagesize) {
						mPullListView.setHasMoreData(false);
					} else {
						mPullListView.setHasMoreData(true);
					}
					// The constructor turns scroll loading off, so pull-up can only ask for more
					// once a first page has arrived.
					mPullListView.setScrollLoadEnabled(true);
					needFirstLoad = false;

				} catch (JSONException e) {
					// On bad JSON, both refresh indicators are still ended and scroll loading is
					// enabled, so the list does not stay stuck refreshing.
					e.printStackTrace();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setScrollLoadEnabled(true);

				}
			} else if (msg.arg1 == 2) {
				// The district list has just been reloaded for a new city. Starting a pull refresh
				// runs onPullDownToRefresh, which fetches page one with the current labels.
				mPullListView.doPullRefreshing(true, 500);
				setLastUpdateTime();
			} else if (msg.arg1 == 3) {
				// ScrollTask runs on the executor thread, so it posts arg1 3 and the page change
				// happens here on the main thread.
				viewPager.setCurrentItem(currentItem);

			} else if (msg.arg1 == 4) {
				if (resFocusPic != null && !resFocusPic.equals("")) {
					try {
						resImage = new JSONArray(resFocusPic);
						// Clears the pages, dots and dot container first, so a repeated arg1 4
						// message rebuilds the carousel instead of adding to it.
						dots.clear();
						imageViews.clear();
						containerView.removeAllViews();
						if (resImage != null && resImage.length() > 0) {
							for (int i = 0; i < resImage.length(); i++) {
								ImageView imageView = new ImageView(activity);
								// If picurl is missing, the error is logged and the URL stays
								// empty. The ImageView is still added, so page positions keep
								// matching the indexes in resImage.
								String imageUrl = "";
								try {
									imageUrl = resImage.getJSONObject(i)
											.getString("picurl");
								} catch (Exception e) {
									e.printStackTrace();
								}
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.ARGB_8888)
										.build();
								ImageLoader.getInstance().displayImage(imageUrl,
										imageView, options);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageViews.add(imageView);
								View view = new View(activity);
								// The first dot starts focused. This matches the pager's first
								// page and MyPageChangeListener's starting oldPosition of 0.
								if (i == 0)
									view.setBackgroundResource(R.drawable.dot_focused);
								else
									view.setBackgroundResource(R.drawable.dot_normal);
								// Each dot is 15 by 15 pixels with 5-pixel margins left and right.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										15, 15);
								layoutParams.setMargins(5, 0, 5, 0);
								containerView.addView(view, layoutParams);
								dots.add(view);
							}
							viewPager.setAdapter(new MyAdapter());
							viewPager.setOnPageChangeListener(new MyPageChangeListener());
							// The first advance comes 5 seconds after scheduling, then one every 5
							// seconds.
							scheduledExecutorService = Executors
									.newSingleThreadScheduledExecutor();
							scheduledExecutorService.scheduleAtFixedRate(
									new ScrollTask(), 5, 5, TimeUnit.SECONDS);

							// 初次显示加载，置为FALSE
							needFirstLoad = false;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else if (msg.arg1 == 7) {
				// Reply to a quick registration. The loading dialog shown by runTaskreg is closed
				// before parsing, so it also closes when the reply is not valid JSON.
				activity.loading.dismiss();
				try {
					JSONObject reply = JSONHelper.JSONTokener((String) msg.obj);
					// On success a fixed toast is shown; otherwise the server's "message" text is
					// shown.
					if (reply.getBoolean("success")) {
						Toast.makeText(activity, "报名成功", Toast.LENGTH_SHORT)
								.show();

					} else {
						String message = reply.getString("message");
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Finds the controls in view and sets this object as their click listener, builds the
	 * pull-to-refresh list in code inside listTaskView, then starts the dictionary and carousel
	 * loads. No task page is requested here. The list first fills on a pull refresh started by
	 * changeCurrent, by setCity's arg1 2 message or by one of the filter setters.
	 */
	public TabFindTask(View view, HomeActivity activity) {
		this.view = view;

		this.activity = activity;
		View findMsg = view.findViewById(R.id.findMsg);
		findMsg.setOnClickListener(this);
		selectCity = (Button) view.findViewById(R.id.selectCity);
		selectCity.setOnClickListener(this);
		textRegion = (TextView) view.findViewById(R.id.textRegion);
		textTaskType = (TextView) view.findViewById(R.id.textTaskType);
		textTaskContent = (TextView) view.findViewById(R.id.textContent);

		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		containerView = (LinearLayout) view.findViewById(R.id.container_view);
		needFirstLoad = true;
		view.findViewById(R.id.relRegion).setOnClickListener(this);
		view.findViewById(R.id.relTaskType).setOnClickListener(this);
		view.findViewById(R.id.relContent).setOnClickListener(this);
		view.findViewById(R.id.shortWay).setOnClickListener(this);

		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.listTaskView);
		mPullListView = new PullToRefreshListView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		linearLayout.addView(mPullListView);
		mPullListView.setPullRefreshEnabled(true);
		// Scroll loading stays off until the handler gets the first page.
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.color.transparency);
		findTaskAdapter = new FindTaskAdapter(activity);
		mListView.setDivider(null);
		mListView.setAdapter(findTaskAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Rows carry taskpointid as a string. It is parsed to a long because
					// TaskDetailActivity is given a long extra.
					if (findTaskAdapter.hasData()) {
						JSONObject item = findTaskAdapter
								.getList().get(position);
						String idtaskpointid = item.getString("taskpointid");
						long taskpointid = Long.parseLong(idtaskpointid);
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
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						findTaskAdapter.clear();
						findTaskAdapter.notifyDataSetChanged();
						reload++;
						Log.i("", "up");
						// Pull-down empties the adapter first and restarts at offset "0", so a
						// refresh never appends to stale rows; a page still in flight is dropped.
						runFindTask("0", "" + findTaskAdapter.pagesize);
					}

					// Pull-up uses the number of rows already loaded as the next offset. With 20
					// rows shown, it asks for index "20".
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉到底部使用，增加数据
						runFindTask("" + findTaskAdapter.getCount(), ""
								+ findTaskAdapter.pagesize);
						Log.i("", "down");
					}
				});
		dao = new TabFindTaskDAO();
		runGetDics();
		runGetData();

	}

	/**
	 * Resolves the user id and city on a background thread, fetches the focus pictures, and lets
	 * the handler build the carousel (arg1 4).
	 */
	private void runGetData() {
		new Thread() {
			public void run() {
				String uid = activity.getCurrentUser().getId();
				// A missing user, empty or the text "null", is sent to the server as uid "0".
				if (uid == null || uid.equals("") || uid.equals("null")) {
					uid = "0";
				}
				// The city comes from the activity map's "preCity" if that is set, then from the
				// user's city, then from the fixed default "上海市".
				String city = "";
				if (activity.getMap().get("preCity") != null
						&& !activity.getMap().get("preCity").equals("")) {
					city = activity.getMap().get("preCity").toString();
				} else {
					city = activity.getCurrentUser().getCity();
					if (city == null || city.equals("null") || city.equals("")) {
						city = "上海市";
					}
				}
				resFocusPic = dao.getadvpic(uid, city);
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Only stops the auto-advance. The executor object is kept, so changeCurrent can see that it
	 * is shut down and start a new one.
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Restarts the carousel timer only if it was built and later shut down; if no pictures ever
	 * arrived, nothing is scheduled. It then shows the resolved city and starts a refresh with the
	 * current filters.
	 */
	public void changeCurrent() {
		if (scheduledExecutorService != null) {
			if (scheduledExecutorService.isShutdown()) {
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						5, 5, TimeUnit.SECONDS);
			}
		}
		String city = "";
		if (activity.getMap().get("preCity") != null
				&& !activity.getMap().get("preCity").equals("")) {
			city = activity.getMap().get("preCity").toString();
		} else {
			city = activity.getCurrentUser().getCity();
			if (city == null || city.equals("null") || city.equals("")) {
				city = "上海市";
			}

		}

		selectCity.setText(city);
		mPullListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Each condition row opens ConditionActivity with its title, the stored choice list and its
	 * own HomeActivity request code. The city button opens CityListActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectCity:

			Intent intent = new Intent();
			intent.setClass(activity, CityListActivity.class);
			activity.startActivityForResult(intent,
					HomeActivity.CITY_SELECT_FIND_TASK);
			activity.overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
			break;

		case R.id.relTaskType:
			Intent intent3 = new Intent();
			intent3.setClass(activity, ConditionActivity.class);
			intent3.putExtra("title", "任务类型");

			intent3.putExtra("data", resType);
			activity.startActivityForResult(intent3,
					HomeActivity.TYPE_SELECT_FIND_TASK);
			activity.overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
			break;
		case R.id.relContent:
			Intent intent2 = new Intent();
			intent2.setClass(activity, ConditionActivity.class);
			intent2.putExtra("title", "任务内容");

			intent2.putExtra("data", resContent);
			activity.startActivityForResult(intent2,
					HomeActivity.ORDER_SELECT_FIND_TASK);
			activity.overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
			break;
		case R.id.relRegion:
			Intent intent4 = new Intent();
			intent4.setClass(activity, ConditionActivity.class);
			intent4.putExtra("title", "任务区域");
			intent4.putExtra("data", resRegion);
			activity.startActivityForResult(intent4,
					HomeActivity.REGION_SELECT_FIND_TASK);
			activity.overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
			break;
		case R.id.findMsg:
			Intent intent1 = new Intent();
			intent1.setClass(activity, MessageActivity.class);
			// The message screen is started with the literal request code 9.
			activity.startActivityForResult(intent1, 9);
			break;
		case R.id.shortWay:
			// 快速报名
			String uid = activity.getCurrentUser().getId();
			// A user counts as logged in when the id is non-null, non-empty and does not end with
			// "null". Otherwise the login screen opens instead of the password popup.
			if ((uid != null) && (!uid.equals("")) && (!uid.endsWith("null"))) {
				PopupWindow pw = PasswordWindow.creatPasswordDialog(activity,
						this);
				pw.setFocusable(true);
				pw.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				Intent intentl = new Intent();
				intentl.setClass(activity, HLoginActivity.class);
				activity.startActivity(intentl);
			}
			break;
		}
	}

	/**
	 * A null or empty city is ignored. Otherwise the region label goes back to its placeholder,
	 * because a district of the old city would be a wrong filter. The new district list then
	 * arrives as arg1 2, which starts a refresh.
	 */
	public void setCity(final String city) {
		if (city != null && !city.equals("")) {
			selectCity.setText(city);
			textRegion.setText("任务区域");
			new Thread() {
				public void run() {
					String uid = activity.getCurrentUser().getId();
					if (uid == null || uid.equals("") || uid.equals("null")) {
						uid = "0";
					}
					resRegion = dao.getdistrict(uid, city);
					Message msg = handler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * "不限" puts the placeholder text back, and runFindTask reads the placeholder as no filter. A
	 * null or empty value leaves the label as it is, but the list is still refreshed. setRegion
	 * and setTaskType below work the same way for their labels.
	 */
	public void setContent(String order) {
		if (order != null && !order.equals("") && !order.equals("不限")) {
			textTaskContent.setText(order);
		} else if (order != null && order.equals("不限")) {
			textTaskContent.setText("任务内容");
		}
		mPullListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
	}

	public void setRegion(String region) {
		if (region != null && !region.equals("") && !region.equals("不限")) {
			textRegion.setText(region);
		} else if (region != null && region.equals("不限")) {
			textRegion.setText("任务区域");
		}
		mPullListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
	}

	public void setTaskType(String type) {
		if (type != null && !type.equals("") && !type.equals("不限")) {
			textTaskType.setText(type);
		} else if (type != null && type.equals("不限")) {
			textTaskType.setText("任务类型");
		}
		mPullListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
	}

	/**
	 * Shows one page for each ImageView in imageViews. The views themselves are the page keys,
	 * which is why isViewFromObject compares by identity.
	 */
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
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			// The listener is set again each time the page is created. It reads taskpointid at the
			// same index in resImage, and only a positive id opens the task details.
			imageViews.get(position).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i("jjjjjjjjjjjjjjj", "点击了图片" + position);
							long taskpointid;
							try {
								taskpointid = resImage.getJSONObject(position)
										.getLong("taskpointid");
								if (taskpointid > 0) {
									Intent intent = new Intent();
									intent.setClass(activity,
											TaskDetailActivity.class);
									intent.putExtra("taskpointid", taskpointid);
									activity.startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Runs on the executor thread and wraps the index back to the start. With 3 pictures, page 2
	 * goes to 0.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % imageViews.size();
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				msg.sendToTarget();
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The page whose dot is focused now, so onPageSelected can switch that dot back to normal.
		 */
		private int oldPosition = 0;

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// A manual swipe also updates currentItem, so the auto-scroll continues from the page
			// that is actually showing. It takes ScrollTask's lock, so neither write is lost.
			synchronized (viewPager) {
				currentItem = position;
			}
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Records the reload count when it is called, then reads the four labels on a background
	 * thread. A label that still shows its placeholder sends an empty filter; for example, a
	 * region label of "任务区域" sends region "". The city button's placeholder is "城市". The page text
	 * goes back to the handler as arg1 1.
	 */
	public void runFindTask(final String index, final String pageSize) {
		final int reloadAt = reload;
		new Thread() {
			public void run() {
				String uid = activity.getCurrentUser().getId();
				if (uid == null || uid.equals("") || uid.equals("null")) {
					uid = "0";
				}
				String taskType = "";
				if (!textTaskContent.getText().toString().equals("任务内容")) {
					taskType = textTaskContent.getText().toString();
				}
				String city = "";
				if (!selectCity.getText().toString().equals("城市")) {
					city = selectCity.getText().toString();
				}
				String execType = "";
				if (!textTaskType.getText().toString().equals("任务类型")) {
					execType = textTaskType.getText().toString();
				}
				String region = "";
				if (!textRegion.getText().toString().equals("任务区域")) {
					region = textRegion.getText().toString();
				}
				Message msg = handler.obtainMessage();
				msg.obj = dao.findTask(uid, city, region, taskType, execType,
						index, pageSize, isurgent);
				msg.arg1 = 1;
				msg.arg2 = reloadAt;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Waits one second, then fetches the district, content and type lists into resRegion,
	 * resContent and resType. No message is posted, so nothing on screen changes when they arrive.
	 */
	public void runGetDics() {
		new Thread() {
			public void run() {

				String uid = activity.getCurrentUser().getId();
				if (uid == null || uid.equals("") || uid.equals("null")) {
					uid = "0";
				}
				String city = "";
				if (activity.getMap().get("preCity") != null
						&& !activity.getMap().get("preCity").equals("")) {
					city = activity.getMap().get("preCity").toString();
				} else {
					city = activity.getCurrentUser().getCity();
					if (city == null || city.equals("null") || city.equals("")) {
						city = "上海市";
					}
				}

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				resRegion = dao.getdistrict(uid, city);
				resContent = dao.getTaskContent(uid);
				resType = dao.getTaskType(uid);
			}
		}.start();
	}

	private String regPassWord;

	@Override
	public void passWordHasSet(String content) {

		// Only a password of exactly 6 characters is kept and starts registration; anything else
		// shows a toast.
		if (content != null && content.length() == 6) {

			regPassWord = content;
			runTaskreg();
		} else {
			Toast.makeText(activity, "密码不正确", Toast.LENGTH_SHORT).show();
			// 密码位数不足
		}

	}

	@Override
	public void seeOther() {

	}

	@Override
	public void dismiss() {

	}

	/**
	 * Needs network access. If the loading dialog is already showing, a second request is not
	 * started. The reply comes back to the handler as arg1 7.
	 */
	public void runTaskreg() {
		if (activity.isNetworkConnected()) {
			if (!activity.loading.isShowing()) {
				activity.loading.show();
				new Thread() {
					public void run() {
						String uid = activity.getCurrentUser().getId();
						TaskDetailDAO tdao = new TaskDetailDAO();
						Message msg = handler.obtainMessage();
						msg.obj = tdao.taskreg(uid, "0", "0", regPassWord);
						msg.arg1 = 7;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}
}
