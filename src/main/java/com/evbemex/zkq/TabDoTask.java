/*
 * Fills a HomeActivity tab with a paged, pull-to-refresh list of tasks. Pull-down clears the
 * adapter and fetches from offset 0, and pull-up fetches from the current item count. Both go
 * through runGetDoTask, which loads on a background thread into resString and signals handler to
 * append the parsed page and settle the refresh indicators. Tapping an item opens its detail
 * screen by regid. When there is no usable user id, the login screen opens instead.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.zkq.adapter.DoTaskAdapter;
import com.evbemex.zkq.dao.TabDoTaskDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabDoTask implements View.OnClickListener {

	private HomeActivity activity;
	private View view;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private DoTaskAdapter doTaskAdapter;
	/**
	 * True until the first page is appended; callers can set it again through setNeedFirstLoad.
	 */
	private boolean needFirstLoad;
	private TabDoTaskDAO dao;
	private String resString;
	/**
	 * Month-day and 24-hour time with no year, used for the last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// arg1 == 1: task list loaded into resString
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.arg1;
			try {
				if (type == 1) {
					// A parse failure skips adding items, but the catch still stops both refresh
					// indicators.
					List<JSONObject> jsonArray = JSONHelper.JSONArray(resString);
					doTaskAdapter.addAll(jsonArray);
					doTaskAdapter.notifyDataSetChanged();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// With a pagesize of 10, a reply of 7 items ends paging, while exactly 10
					// items keep pull-up loading available.
					if (jsonArray.size() < doTaskAdapter.pagesize) {
						mPullListView.setHasMoreData(false);
					} else {
						mPullListView.setHasMoreData(true);
					}
					// Scroll loading is switched off in the constructor and enabled here, so
					// pull-up can start only after a reply has been handled.
					mPullListView.setScrollLoadEnabled(true);
					needFirstLoad = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setScrollLoadEnabled(true);
			}
		}
	};

	public TabDoTask(View thisView, final HomeActivity activity) {
		view = thisView;
		this.activity = activity;
		needFirstLoad = true;
		View doMsg = view.findViewById(R.id.doMsg);
		doMsg.setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.listTaskView);
		mPullListView = new PullToRefreshListView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		linearLayout.addView(mPullListView);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		doTaskAdapter = new DoTaskAdapter(activity);
		mListView.setDivider(null);
		mListView.setSelector(R.color.transparency);
		mListView.setAdapter(doTaskAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Clicks are ignored while the adapter reports no data.
				if (doTaskAdapter.hasData()) {
					JSONObject obj = (JSONObject) doTaskAdapter.getItem(position);
					Intent intent = new Intent();
					intent.setClass(activity, DoTaskDetailActivity.class);
					try {
						// If regid is missing, the error is only logged and the detail screen
						// still starts without the extra.
						intent.putExtra("regid", obj.getString("regid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Request code 4 lets HomeActivity recognise the return from the detail
					// screen.
					activity.startActivityForResult(intent, 4);
				}
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The adapter is cleared first so that the appended page replaces the list instead
				// of extending it.
				doTaskAdapter.clear();
				doTaskAdapter.notifyDataSetChanged();
				Log.i("", "up");
				runGetDoTask("0", doTaskAdapter.pagesize + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is the number of rows already shown, for example "20" after two pages
				// of 10.
				runGetDoTask(doTaskAdapter.getCount() + "", doTaskAdapter.pagesize + "");
				Log.i("", "down");
			}
		});
		dao = new TabDoTaskDAO();
	}

	public void setNeedFirstLoad(boolean needFirstLoad) {
		this.needFirstLoad = needFirstLoad;
	}

	public void changeCurrent() {
		// Starts a pull-down refresh from code, which leads to onPullDownToRefresh, then stamps
		// the label with the current time.
		mPullListView.doPullRefreshing(true, 500);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label rather than a formatted time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button2:
			intent = new Intent();
			intent.setClass(activity, HLoginActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.button3:
			intent = new Intent();
			intent.setClass(activity, MapSearchActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.doMsg:
			intent = new Intent();
			intent.setClass(activity, MessageActivity.class);
			// Request code 9 marks the return from the message screen.
			activity.startActivityForResult(intent, 9);
			break;
		}
	}

	public void runGetDoTask(final String from, final String num) {
		final String uid = activity.getCurrentUser().getId();
		// An id that is null, empty or ends in "null" counts as not logged in.
		if (uid != null && !uid.equals("") && !uid.endsWith("null")) {
			new Thread() {
				@Override
				public void run() {
					resString = dao.getlist(uid, from, num);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			// not logged in: ask for login and stop the refresh indicators
			Intent intent = new Intent();
			intent.setClass(activity, HLoginActivity.class);
			// Request code 5 marks the login return. Both indicators are stopped and paging is
			// turned off so the list does not stay in a loading state.
			activity.startActivityForResult(intent, 5);
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(false);
		}
	}
}
