/*
 * Shows the current user's messages in a pull-to-refresh list, loading them a page at a time and
 * letting a long press delete one. A pull-down clears the list and asks for the first page, and a
 * pull-up asks for the rows after those already shown. Each network call runs on a new worker
 * thread and posts its reply to the handler, where arg1 picks the branch. The reload counter tags
 * each page request so that a reply from before the latest pull-down is dropped. The msgid field
 * carries the chosen message from the long press through the delete request to the reply that
 * removes its row.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity{
	private PullToRefreshListView mPullListView;
    private ListView mListView;
	private MsgAdapter msgAdapter;
    /**
     * Id of the message last long-pressed. runRemoveMsg sends it, and the delete branch of the
     * handler looks for the same id in the list, so it must stay set until that reply arrives.
     */
    private String msgid;
    // Counts the pull-down reloads. A page reply asked for before the latest reload is dropped.
    private int reload;
	private TabMsgDAO dao;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		viewUtil.setViewLister(R.id.imageBack);
		
		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.listTaskView);
	    // The pull view is built in code and added to listTaskView so that it fills that layout.
	    mPullListView = new PullToRefreshListView(this);
	    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    mPullListView.setLayoutParams(lp);
	    linearLayout.addView(mPullListView);
	    mPullListView.setPullRefreshEnabled(true);
	    // Scroll loading stays off until the first page reply. The handler turns it on in both its
	    // success and failure paths, so a pull-up can't fire before any page has come back.
	    mPullListView.setScrollLoadEnabled(false);
	    mListView = mPullListView.getRefreshableView();
        mListView.setSelector(R.color.transparency);
	    
		msgAdapter = new MsgAdapter(this);
        mListView.setDivider(null);
	    mListView.setAdapter(msgAdapter);
	    mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	            // Do work to refresh the list here.	        	
	        	msgAdapter.clear();
	        	msgAdapter.notifyDataSetChanged();
	        	// The counter is bumped here on the UI thread, before runGetMsg reads it, so the
	        	// new request carries the new value while any request still in flight carries the
	        	// old one.
	        	reload++;
	        	Log.i("","up");
                runGetMsg("0", msgAdapter.pagesize + "");
	        }
	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The start index is the number of rows already shown: with pagesize 10 and one
                // full page on screen, index is "10". reload is not bumped here, so this reply is
                // kept unless a pull-down happens first.
                runGetMsg(msgAdapter.getCount() + "", msgAdapter.pagesize + "");
                Log.i("","down");
	        }
	    });
	    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// arg2 is used directly as the index into the adapter's list, and the id is read
				// before the dialog opens so the delete acts on this row.
				JSONObject json=msgAdapter.getList().get(arg2);		
			    try {
                    msgid=json.getString("id");
                    new AlertDialog.Builder(MessageActivity.this).setMessage("确认要删除本消息?").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runRemoveMsg();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

				// Returning false leaves the long press unconsumed.
				return false;
			}});
		dao=new TabMsgDAO();
	    // Starts the first load through the pull-down path, so it runs the same clear-and-reload
	    // listener.
	    mPullListView.doPullRefreshing(true, 500);
	}
	@Override
	public void onClick(View view) {
		// Clears the hasnewmsg flag, returns RESULT_CANCELED with an empty intent and closes the
		// screen.
		SharedPreferencesUtil.saveValue(this, "hasnewmsg","false");
		Intent mIntent = new Intent();
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
    /**
     * The reply is handed to the handler in msg.obj, and arg1 1 marks it as a list page.
     */
    public void runGetMsg(final String index,final String pageSize) {
        if (isNetworkConnected()) {
            // The snapshot is taken on the calling thread and sent back in arg2, so the handler
            // can compare it with reload when the reply arrives.
            final int reloadAt = reload;
            Thread myThread=new Thread(){
                public void run() {
                    String uid=getCurrentUser().getId();
                    Message msg = handler.obtainMessage();
                    // The reply travels in msg.obj rather than in a field, so two page requests
                    // that overlap don't overwrite each other's reply.
                    msg.obj=dao.getMessageList(uid,index,pageSize);
                    msg.arg1 = 1;
                    msg.arg2 = reloadAt;
                    msg.sendToTarget();
                }
            };
            myThread.start();
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
    public void runRemoveMsg(){
        if (isNetworkConnected()) {
            // Only one delete runs at a time. While the loading dialog shows, this call does
            // nothing, and the dialog is dismissed in the handler's delete branch.
            if (!loading.isShowing()) {
                loading.show();
                Thread myThread=new Thread(){
                    public void run() {
                        String uid=getCurrentUser().getId();
                        Message msg = handler.obtainMessage();
                        msg.obj=dao.removemsg(uid,msgid);
                        msg.arg1 = 2;
                        msg.sendToTarget();
                    }
                };
                myThread.start();
            }
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * arg1 1 is a list page and arg1 2 is a delete reply. Each reads its own reply from msg.obj,
     * which the worker thread set.
     */
    Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1==1){
                // Example: a page is asked for at reload 1, then the user pulls down and reload
                // becomes 2. The reply comes back with arg2 1 and is dropped, so old rows aren't
                // appended to the freshly cleared list.
                if(msg.arg2!=reload){
                    return;
                }
                String resString=(String) msg.obj;
                try {
                    List<JSONObject> jsonArray=JSONHelper.JSONArray(resString);
                    msgAdapter.addAll(jsonArray);
                    msgAdapter.notifyDataSetChanged();
                    // Both completion calls are made because the reply doesn't record which pull
                    // asked for it.
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    // A short page marks the end of the list. With pagesize 10, 7 rows turn
                    // further loading off, while exactly 10 rows leave it on, so a list of exactly
                    // 20 needs one more empty pull-up before it ends.
                    if(jsonArray.size()<msgAdapter.pagesize){
                        mPullListView.setHasMoreData(false);
                    }else{
                         mPullListView.setHasMoreData(true);
                    }
                    mPullListView.setScrollLoadEnabled(true);
                } catch (JSONException e) {
                    Toast.makeText(MessageActivity.this, resString,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setScrollLoadEnabled(true);
                }
            }else if(msg.arg1==2){
				// The dialog is dismissed before parsing, so a parse failure still clears the
				// guard in runRemoveMsg.
				loading.dismiss();
				try{
					JSONObject json=JSONHelper.JSONTokener((String) msg.obj);
					Boolean success= json.getBoolean("success");
					if(success){	
						List<JSONObject> list=msgAdapter.getList();
						JSONObject tempJson=null;
						// Linear search for the row whose id equals msgid. If none matches, for
						// example because the list was reloaded meanwhile, the list is left as it
						// is.
						for(JSONObject j:list){
							if(j.getString("id").equals(msgid)){
								tempJson=j;
								break;					
							}
						}		
						if(tempJson!=null){
							msgAdapter.getList().remove(tempJson);
							msgAdapter.notifyDataSetChanged();
						}
					}else{
						// On failure the server's message text is shown and the list is unchanged.
						String message= json.getString("message");	
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}			

            }
        }
    };


}
