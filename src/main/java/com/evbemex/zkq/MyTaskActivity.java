/*
 * Shows the user's tasks under two radio tabs, favourited and executed, and loads the list for
 * whichever tab is checked. Each load clears the adapter, runs the DAO call on a worker thread,
 * stores the reply in resString and posts arg1 1 or 2 to the handler, which appends the parsed
 * rows. strTaskType and the adapter's copy of it must change together, because clicks and long
 * presses read the activity's copy to decide what a row means. A long press on a favourite asks
 * for confirmation and then deletes it; arg1 3 removes the row whose fid the server returns. Every
 * request does nothing while the loading dialog is already showing.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evbemex.zkq.adapter.MyTaskAdapter;
import com.evbemex.zkq.dao.MyTaskDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskActivity extends BaseActivity {
	private RadioButton radio1,radio2;
	private RadioGroup taskType;
	private ListView listTask;
	private MyTaskDAO dao;
	private String resString;
	/**
	 * Holds either "已收藏" for favourites or "已执行" for executed tasks. It decides where a click
	 * navigates and whether a long press may delete.
	 */
	private String strTaskType;
	private MyTaskAdapter myTaskAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		viewUtil.setViewLister(R.id.imageBack);
		taskType=(RadioGroup) findViewById(R.id.taskType);
		radio1=(RadioButton) findViewById(R.id.radioButton1);
		radio2=(RadioButton) findViewById(R.id.radioButton2);
		dao=new MyTaskDAO();
		strTaskType="已收藏";
		taskType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    // The listener uses myTaskAdapter, which is assigned later in onCreate. This is fine
		    // because the listener fires only when the checked button changes after setup.
		    public void onCheckedChanged(RadioGroup arg0, int arg1) {     
		         if (arg1 == R.id.radioButton1) {
		        	 radio1.setTextColor(getResources().getColor(R.color.dark_blue));
		        	 radio2.setTextColor(getResources().getColor(R.color.light_white));
		        	 Drawable left = getResources().getDrawable(R.drawable.heart1);
		        	 radio1.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		        	 left = getResources().getDrawable(R.drawable.check3);
		        	 radio2.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		        	 strTaskType="已收藏";   
		        	 // The list is cleared before the fetch because the handler appends rows
		        	 // rather than replacing them.
		        	 myTaskAdapter.clear();
		        	 myTaskAdapter.notifyDataSetChanged();
		        	 myTaskAdapter.strTaskType="已收藏"; 
		        	 runGetFavoriteTaskList();
		         }else{
		        	 radio1.setTextColor(getResources().getColor(R.color.light_white));
		        	 radio2.setTextColor(getResources().getColor(R.color.dark_blue));
		        	 Drawable left = getResources().getDrawable(R.drawable.heart2);
		        	 radio1.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		        	 left = getResources().getDrawable(R.drawable.check4);
		        	 radio2.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		        	 strTaskType="已执行";
		        	 myTaskAdapter.strTaskType="已执行";
		        	 myTaskAdapter.clear();
		        	 myTaskAdapter.notifyDataSetChanged();
		        	 runGetFinishedTaskList();
		         }
		    }
		});
		listTask=(ListView) findViewById(R.id.listTask);
        listTask.setSelector(R.color.transparency);
		myTaskAdapter=new MyTaskAdapter(this);
		myTaskAdapter.strTaskType="已收藏"; 
		listTask.setAdapter(myTaskAdapter);
	    listTask.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
			    // The guard stops a click from reaching the list when the adapter reports no data.
			    if(myTaskAdapter.hasData()){
	                if(strTaskType.equals("已执行")){			
	                    String trid="";           
	                    try {
	                        // Executed rows open by taskexecid. If the key is missing, an empty
	                        // string is sent.
	                        trid = myTaskAdapter.getList().get(arg2).getString("taskexecid");
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
				        Intent intent = new Intent();
				        intent.setClass(MyTaskActivity.this, MyTaskHasDoActivity.class);
					    intent.putExtra("taskexecid", trid);
				        startActivity(intent);
	                }else{
	                    JSONObject json=myTaskAdapter.getList().get(arg2);
						long taskpointid=0;
						try {
							// Favourite rows open by tpid as a long value. If the key is missing,
							// 0 is sent.
							taskpointid=json.getLong("tpid");
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
					    Intent intent = new Intent();
					    intent.setClass(MyTaskActivity.this, TaskDetailActivity.class);
					    intent.putExtra("taskpointid", taskpointid);
					    startActivity(intent);			  	
	                }
			    }
			}
		   });
		 listTask.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					// Only favourite rows can be deleted, so a long press on the executed tab does
					// nothing.
					if(strTaskType.equals("已收藏")){			
					JSONObject json=myTaskAdapter.getList().get(arg2);		
					try {
						// fid is final so the dialog's click callback can pass it to
						// runDelFavoriteTask.
						final String fid=json.getString("fid");
						String name=json.getString("taskname");
					    new AlertDialog.Builder(MyTaskActivity.this).setMessage("确认要删除收藏任务"+name+"吗?").setPositiveButton(
					    		"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									runDelFavoriteTask(fid);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).show();
					    
					} catch (JSONException e) {
						e.printStackTrace();
					}}

					return false;
				}});
		// The first load shows favourites, matching the initial value of strTaskType.
		runGetFavoriteTaskList();								
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		default:
			break;
		}
	}
	 Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);	
	            switch(msg.arg1){
	            // Cases 1 and 2 both append the parsed array to whatever the list already holds;
	            // the tab switch cleared it beforehand.
	            case 1:{
	            	loading.dismiss();
	            	try {
	            		List<JSONObject> json=JSONHelper.JSONArray(resString);
	            		myTaskAdapter.addAll(json);
						myTaskAdapter.notifyDataSetChanged();
	            	} catch (JSONException e) {
	            		e.printStackTrace();
	            	}
	            	break;}
	            case 2:
	         		loading.dismiss();
	         		try {
					List<JSONObject> json=JSONHelper.JSONArray(resString);
					myTaskAdapter.addAll(json);
					myTaskAdapter.notifyDataSetChanged();
	         		} catch (JSONException e) {
					e.printStackTrace();
	         		}	
	            	break;
                case 3:
        		    loading.dismiss();
        		    try {
					JSONObject jsonObject=JSONHelper.JSONTokener(resString);
					Boolean success= jsonObject.getBoolean("success");
					// When success is false, nothing is shown and the list stays as it is.
					if(success){
						// The reply's data field holds the fid of the deleted favourite, which is
						// matched by long value against each row.
						long fid=jsonObject.getLong("data");
						List<JSONObject> list=myTaskAdapter.getList();
						JSONObject temp=null;
						for(JSONObject t:list){
							if(t.getLong("fid")==fid){
								temp=t;
								break;
							}
						}
						// If no row matches, temp stays null and removing it leaves the list
						// unchanged.
						list.remove(temp);
						myTaskAdapter.notifyDataSetChanged();					
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}						
        	        break;	
	            }
	        }
	    };
	    public void runGetFavoriteTaskList() {
			if (isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
					Thread myThread=new Thread(){
						public void run() {				
					        // Replies are posted with arg1 1 for the favourite list, 2 for the
					        // executed list and 3 for a delete, and the handler's switch
					        // dispatches on that value.
					        resString=dao.getFavoriteTaskList(getCurrentUser().getId());
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					};
					myThread.start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
			}
		}  
	    public void runGetFinishedTaskList() {
			if (isNetworkConnected()) {
				// Like the other requests, this does nothing while the loading dialog shows, even
				// if the list was just cleared by a tab switch.
				if (!loading.isShowing()) {
					loading.show();
					Thread myThread=new Thread(){
						public void run() {				
					        resString=dao.getFinishedTaskList(getCurrentUser().getId());
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					};
					myThread.start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
			}
		}  
	    public void runDelFavoriteTask(final String fid) {
			if (isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
					Thread myThread=new Thread(){
						public void run() {				
					        // The delete sends only the favourite's fid; no user id is passed.
					        resString=dao.delFavoriteTask(fid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							msg.sendToTarget();
						}
					};
					myThread.start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),Toast.LENGTH_SHORT).show();
			}
		}   
}
