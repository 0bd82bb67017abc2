/*
 * Lets the user pick one of two sign-up types for a task point. It opens TaskDetailRelDateActivity
 * with the incoming taskpointid and servicephone plus a fixed type label. The second option works
 * only when getCandomanage() is true; otherwise its label is greyed in onCreate and taps on it do
 * nothing.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TaskDetailRelSelActivity extends BaseActivity {
	String taskpointid; // 任务点id
	String servicephone; // 客服号码
	
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_rel_sel);
		viewUtil.setViewLister(R.id.typeDT);
		viewUtil.setViewLister(R.id.typeZY);
		viewUtil.setViewLister(R.id.imageBack);
		Intent intent = getIntent();
		taskpointid = intent.getStringExtra("taskpointid");
		servicephone = intent.getStringExtra("servicephone");
		if(!getCurrentUser().getCandomanage()){//当前用户为地推				
			TextView text = (TextView)this.findViewById(R.id.labZY);
			// Greying is only visual; the real block is the same check repeated in onClick.
			text.setTextColor(this.getResources().getColor(R.color.text_grey_c));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.typeDT:			
			Intent intent1=new Intent();
	        intent1.setClass(this, TaskDetailRelDateActivity.class);
	        intent1.putExtra("taskpointid",taskpointid);
	        intent1.putExtra("servicephone",servicephone);
	        intent1.putExtra("type","地推报名");
	        startActivity(intent1);
		
			break;
		case R.id.typeZY:
			// Without manage rights this tap falls through without any message.
			if(getCurrentUser().getCandomanage()){
				Intent intent2=new Intent();
		        intent2.setClass(this, TaskDetailRelDateActivity.class);
		        intent2.putExtra("taskpointid",taskpointid);
		        intent2.putExtra("servicephone",servicephone); 
		        intent2.putExtra("type","专员报名");
		        startActivity(intent2);	
			}					
			break;
		default:
			break;
		}
	}
}
