/*
 * Shows the user's course levels and experience value, and opens a course exam for levels the user
 * may enter. runGetCourseList fetches the rows on a worker thread and stores them in resString;
 * the handler appends them on the main thread. When an exam returns "needReload", either as an
 * activity result or through a new intent, reload clears the rows and fetches them again.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.LearningMapAdapter;
import com.evbemex.zkq.dao.ExamActivityDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 训练地图：课程关卡，点开已开放的关卡进入课程（ExamActivity），考试通过后重新载入
 */
public class LearningMapActivity extends BaseActivity {

	private ListView list;
	private LearningMapAdapter adapter;
	private ExamActivityDAO dao;
	private String resString;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> listtemp = JSONHelper.JSONArray(resString);
					adapter.addAll(listtemp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_map);
		viewUtil.setViewLister(R.id.imageBack);
		// A missing extra defaults to 0.0. The value is formatted with "####", a pattern with no
		// fraction digits.
		double experienceValue = getIntent().getDoubleExtra("experienceValue", 0);
		viewUtil.setTextView(R.id.textExperience,
				DataFormat.formatDouble(experienceValue, "####"));
		list = (ListView) findViewById(R.id.list);
		adapter = new LearningMapAdapter(this);
		list.setAdapter(adapter);
		list.setDivider(null);
		list.setSelector(R.color.transparency);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<JSONObject> levels = adapter.getList();
				// Only the five course levels open a course, and only the first one or one whose
				// previous level is passed. The last row has no course.
				if (position >= 5 || position >= levels.size())
					return;
				try {
					// Example: tapping position 2 needs levels[1].userCourse to be nonzero, while
					// position 0 skips this check. A missing "userCourse" key throws
					// JSONException, and the tap is ignored.
					if (position > 0
							&& levels.get(position - 1).getInt("userCourse") == 0)
						return;
					JSONObject json = levels.get(position);
					Intent intent = new Intent();
					intent.setClass(LearningMapActivity.this, ExamActivity.class);
					intent.putExtra("courseId", json.getString("id"));
					intent.putExtra("courseName", json.getString("title"));
					// onActivityResult never checks request code 1; only the "needReload" extra
					// decides.
					startActivityForResult(intent, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		dao = new ExamActivityDAO();
		runGetCourseList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data, as when the exam closes without a result intent, leaves the list as it is.
		if (data != null && data.getBooleanExtra("needReload", false)) {
			reload();
		}
	}

	/**
	 * ExamResActivity comes back here with CLEAR_TOP and "needReload".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("needReload", false)) {
			reload();
		}
	}

	private void reload() {
		// The list is cleared first because the handler only appends; otherwise the refetched rows
		// would follow the old ones.
		adapter.clear();
		adapter.notifyDataSetChanged();
		runGetCourseList();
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

	public void runGetCourseList() {
		if (!isNetworkConnected()) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The showing dialog marks a fetch in progress, so a second call returns without fetching.
		if (loading.isShowing())
			return;
		loading.show();
		new Thread() {
			public void run() {
				resString = dao.getCourseList(getCurrentUser().getId());
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.sendToTarget();
			};
		}.start();
	}
}
