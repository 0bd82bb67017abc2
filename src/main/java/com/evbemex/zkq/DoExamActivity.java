/*
 * Runs a timed-free exam: onCreate parses the questions from the "data" extra into Question and
 * Option objects and shows the first one. The pre and next buttons move the shared index through
 * the questions and swap the adapter's option list. Pressing next past the last question calls
 * runPostQuestions, which posts all questions on a worker thread and stores the reply in
 * resString. The handler then parses that reply on the main thread and opens ExamResActivity with
 * it.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.QuestionAdapter;
import com.evbemex.zkq.dao.ExamActivityDAO;
import com.evbemex.zkq.entity.Option;
import com.evbemex.zkq.entity.Question;
import com.evbemex.zkq.util.JSONHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoExamActivity extends BaseActivity {

	private ExamActivityDAO dao;
	/**
	 * Zero-based position of the question on screen; the title shows it as index + 1.
	 */
	private int index;
	/**
	 * Number of questions actually parsed, so it is also the stop point for next.
	 */
	private int total;
	private Button pre;
	private Button next;
	private ListView list;
	private QuestionAdapter adapter;
	private String data;
	private List res;
	private String resString;
	private List<Question> questions;
	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views after the
	 * worker thread finishes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The dialog was shown by runPostQuestions and is closed whatever the reply holds.
				loading.dismiss();
				// 提交考试分数
				JSONObject json;
				try {
					json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (!success) {
						String message = json.getString("message");
						// One failure message is still treated as a finished exam and falls
						// through to the result screen; any other failure only shows a toast.
						if (!message.equals("成绩不理想请再接再厉！")) {
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
							// Leaves the switch, so no result screen opens.
							break;
						}
					}
					Intent intent = new Intent(DoExamActivity.this,
							ExamResActivity.class);
					intent.putExtra("data", resString);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_exam);

		viewUtil.setViewLister(R.id.imageBack);
		// 获取数据
		data = getIntent().getStringExtra("data");
		// 下一题上一题按钮
		pre = (Button) findViewById(R.id.pre);
		pre.setOnClickListener(this);
		// Hidden at first because index starts at 0 and there is no earlier question.
		pre.setVisibility(View.INVISIBLE);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		// 题目列表
		list = (ListView) findViewById(R.id.list);
		adapter = new QuestionAdapter(this);
		list.setAdapter(adapter);
		index = 0;
		questions = new LinkedList<Question>();
		try {
			// Expects an object with course.questionslist as an array.
			JSONArray qs = JSONHelper.JSONTokener(data)
					.getJSONObject("course").getJSONArray("questionslist");
			total = qs.length();
			JSONObject temp;
			for (int i = 0; i < total; i++) {
				temp = qs.getJSONObject(i);
				Question q = new Question();
				q.question = temp.getString("question");
				q.courseid = temp.getInt("courseid");
				q.id = temp.getInt("id");
				q.options = new LinkedList<Option>();
				// The options field is itself a JSON string, so it is parsed a second time into a
				// list of objects.
				List<JSONObject> options = JSONHelper.JSONArray(temp
						.getString("options"));
				for (JSONObject temp1 : options) {
					Option o = new Option();
					o.Title = temp1.getString("Title");
					// Each option starts with correct at 0 before the user answers.
					o.correct = 0;
					o.index = temp1.getInt("index");
					q.options.add(o);
				}
				questions.add(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the questions read before a parse error, or a course that never loaded, count.
		total = questions.size();
		// 赋值
		if (total > 0) {

			viewUtil.setTextView(
					R.id.textTitle,
					(index + 1) + "、"
							+ questions.get(0).question);

			adapter.clear();
			// The adapter gets the question's own option list, not a copy made here.
			adapter.list1 = questions.get(0).options;
			adapter.notifyDataSetChanged();
		}
		// 数据请求类
		dao = new ExamActivityDAO();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.pre:
			// 题目减减
			index--;
			// Going back always leaves the last question, so the submit look on next is undone.
			next.setText("下一题");
			next.setBackgroundResource(R.drawable.btn_qr_num);
			next.setTextColor(getResources().getColor(R.color.text_black));
			// Keeps pre visible only while an earlier question exists.
			if (index > 0) {
				pre.setVisibility(View.VISIBLE);
			} else {
				pre.setVisibility(View.INVISIBLE);
			}
			viewUtil.setTextView(
					R.id.textTitle,
					(index + 1) + "、"
							+ questions.get(index).question);
			adapter.list1 = questions.get(index).options;
			adapter.notifyDataSetChanged();
			break;
		case R.id.next:
			// Without questions there is nothing to show or submit.
			if (total == 0) {
				break;
			}
			// 题目加一
			index++;
			pre.setVisibility(View.VISIBLE);
			// With total 3, index goes 0 to 1 (plain next), 1 to 2 (next shows the submit look),
			// then 2 to 3, which is clamped back to 2 and triggers the upload.
			if (index == total - 1) {
				next.setText("提交");
				next.setBackgroundResource(R.drawable.btn_login);
				next.setTextColor(getResources().getColor(R.color.white));
			} else if (index == total) {
				index = total - 1;
				// 上传数据
				runPostQuestions();
			} else {
				next.setText("下一题");
				next.setBackgroundResource(R.drawable.btn_qr_num);
				next.setTextColor(getResources().getColor(R.color.text_black));
			}
			// 赋值
			viewUtil.setTextView(
					R.id.textTitle,
					(index + 1) + "、"
							+ questions.get(index).question);
			adapter.list1 = questions.get(index).options;

			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	public void runPostQuestions() {
		if (isNetworkConnected()) {
			// An open dialog means a post is already running, so a second tap sends nothing.
			if (!loading.isShowing()) {
				// 标识是否加载json数据时默认显示加载框
				loading.show();
				new Thread() {
					public void run() {
						// 访问
						resString = dao.postQuestions(getCurrentUser().getId(),
								questions);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
