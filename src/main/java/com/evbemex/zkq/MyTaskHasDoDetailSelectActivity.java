/*
 * Menu for one member of a completed task. The received extras are kept in fields and handed on,
 * either to DoTaskPicActivity for that member's photos or to DoTaskMemberMapActivity for their
 * track.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 已做任务中一名成员的查看选择：巡查照片或行动轨迹
 */
public class MyTaskHasDoDetailSelectActivity extends BaseActivity {

	private String uid, name, url, taskid, taskexecid, pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_has_do_detail_select);
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.relPic);
		viewUtil.setViewLister(R.id.relTrack);

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		taskid = intent.getStringExtra("taskid");
		taskexecid = intent.getStringExtra("taskexecid");
		pre = intent.getStringExtra("pre");
		// DoTaskPicActivity reads the task id from the app-wide map.
		mapPut("taskid", taskid);
		viewUtil.setTextView(R.id.textName, name);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.relPic:
			intent = new Intent();
			intent.setClass(this, DoTaskPicActivity.class);
			// The photo screen gets the member id under the key "beeid", plus the execution id.
			// The task id reaches it through the shared map set in onCreate instead.
			intent.putExtra("beeid", uid);
			intent.putExtra("taskexecid", taskexecid);
			startActivity(intent);
			break;
		case R.id.relTrack:
			intent = new Intent();
			// The track screen receives every field except taskexecid as intent extras.
			intent.setClass(this, DoTaskMemberMapActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.putExtra("taskid", taskid);
			intent.putExtra("pre", pre);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
