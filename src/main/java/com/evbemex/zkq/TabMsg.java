/*
 * Shows the user's messages in a pull-to-refresh list paged through TabMsgDAO, and deletes one
 * after a long press and a confirmation dialog. Pull-down clears the adapter, increments reload
 * and asks for index 0. Pull-up asks from the current item count. Each request runs on a worker
 * thread that posts arg1 1 with the reply and the reload value seen when it was sent. The handler
 * appends the page and sets the has-more flag. Deletion stores msgid, runRemoveMsg posts arg1 2,
 * and the handler removes the matching entry.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.zkq.adapter.MsgAdapter;
import com.evbemex.zkq.dao.TabMsgDAO;
import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMsg implements View.OnClickListener {
	private View view;
	private HomeActivity activity;

	private ListView mListView;
	private PullToRefreshListView mPullListView;
	
	/**
	 * Set true by the constructor and false after a page parses; setNeedFirstLoad lets other code
	 * set it again.
	 */
	private boolean needFirstLoad;
	private TabMsgDAO dao;
	protected LoadingDialog loading;

	private MsgAdapter msgAdapter;

	/**
	 * Id of the message picked by the last long press, read both by runRemoveMsg when sending and
	 * by the handler when finding the entry to drop.
	 */
	private String msgid;
	// Counts the pull-down reloads. A page reply asked for before the latest reload is dropped.
	private int reload;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	// arg1 == 1: message list loaded; arg1 == 2: message removal finished. Each reply comes in
	// msg.obj, so a list reply and a removal reply in flight together do not overwrite each other.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				// Example: a page sent when reload was 2 comes back after another pull-down made
				// it 3, so arg2 2 does not match and the page is dropped.
				if (msg.arg2 != reload) {
					return;
				}
				String resString = (String) msg.obj;
				try {
					List<JSONObject> jsonArray = JSONHelper.JSONArray(resString);
					
					// This appends rather than replaces. Pull-down clears the adapter before
					// requesting, so one path serves both refresh and load-more. A page asked for
					// before that clear was dropped above.
					msgAdapter.addAll(jsonArray);
					msgAdapter.notifyDataSetChanged();
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// With pagesize 10, a reply of 7 rows turns more-data off and one of 10 keeps
					// it on, so the next pull-up asks from the new count.
					if(jsonArray.size() < msgAdapter.pagesize){
						mPullListView.setHasMoreData(false);
					}else{
						mPullListView.setHasMoreData(true);
					}
					// Scroll-loading starts off in the constructor and is switched on only once a
					// reply has been handled, whether or not it parsed.
					mPullListView.setScrollLoadEnabled(true);
					needFirstLoad = false;
				} catch (JSONException e) {
					// On a parse failure the raw reply text is shown as a toast.
					Toast.makeText(activity, resString,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setScrollLoadEnabled(true);
				}
			}else if (msg.arg1 == 2) {
				// Closes the dialog that runRemoveMsg opened before sending.
				loading.dismiss();

				try {

					JSONObject json = JSONHelper.JSONTokener((String) msg.obj);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONObject tempJson = null;
						
						List<JSONObject>list = msgAdapter.getList();
						
						for (JSONObject j : list) {
							// A list entry with no "id" makes getString throw; the JSONException
							// is caught below and nothing is removed.
							if(j.getString("id").equals(msgid)){
								tempJson = j;
								break;
							}
						}
						if(tempJson != null){
							msgAdapter.getList().remove(tempJson);
							msgAdapter.notifyDataSetChanged();
						}
						// On success the entry is dropped locally with no reload; on failure the
						// server's message is toasted.
						return;
					} else {
						String message = json.getString("message");
						Toast.makeText(activity.getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * The pull-to-refresh list is built in code and added at full size into the listTaskView
	 * container.
	 */
	public TabMsg(View view, HomeActivity activity) {
		this.view = view;
		this.activity = activity;
		needFirstLoad = true;
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.listTaskView);
		
		mPullListView = new PullToRefreshListView(activity);
		loading = LoadingDialog.createDialog(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		linearLayout.addView(mPullListView);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		
		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.color.transparency);
		msgAdapter = new MsgAdapter(activity);
		mListView.setDivider(null);
		mListView.setAdapter(msgAdapter);	
		
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						msgAdapter.clear();
						msgAdapter.notifyDataSetChanged();
						reload++;

						Log.i("", "up");

						// Index and page size are sent as strings; index "0" fetches the first
						// page.
						runGetMsg("0",msgAdapter.pagesize + "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// The offset is the number of rows already shown; with 20 loaded and
						// pagesize 10 it asks for index 20.
						runGetMsg(msgAdapter.getCount()+"",msgAdapter.pagesize + "");
						
						Log.i("", "down");
					}
				});
		
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed position indexes the adapter's list directly; returning false
				// leaves the long press unconsumed.
				JSONObject json = msgAdapter.getList().get(position);
				try {
					msgid = json.getString("id");
					new AlertDialog.Builder(activity).setMessage("确认要删除本消息?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									runRemoveMsg();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return false;
			}
		});

		dao = new TabMsgDAO();
	}
	
	public void setNeedFirstLoad(boolean needFirstLoad) {
		this.needFirstLoad = needFirstLoad;
	}

	public void changeCurrent() {
		// Asks the list to refresh as if pulled down each time the tab is shown.
		mPullListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onClick(View view) {

	}

	public void runGetMsg(final String index, final String pageSize) {
		if (activity.isNetworkConnected()) {
			final String uid = activity.getCurrentUser().getId();
			// With no usable id (null, empty, or ending in "null") the login screen opens with
			// request code 7, both refresh indicators end and more-data is turned off.
			if (uid == null || uid.equals("") || uid.endsWith("null")) {
				Intent intent = new Intent();
				intent.setClass(activity,
						HLoginActivity.class);
				activity.startActivityForResult(intent, 7);
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(false);
			}else{
				// Captures reload at send time so the handler can tell whether a pull-down
				// happened after this request.
				final int reloadAt = reload;
				new Thread() {
					public void run() {
						Message msg = handler.obtainMessage();
						msg.obj = dao.getMessageList(uid,index, pageSize);
						msg.arg1 = 1;
						msg.arg2 = reloadAt;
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
	
	

	public void runRemoveMsg() {
		if (activity.isNetworkConnected()) {
			// While the loading dialog is showing, another removal is not started.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						String uid = activity.getCurrentUser().getId();
						Message msg = handler.obtainMessage();
						msg.obj = dao.removemsg(uid,msgid);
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
