/*
 * Shows a course's title, text and header image before its exam and opens the exam screen with the
 * fetched data. onCreate reads courseId and courseName and calls runUserCourseInfo. That method
 * loads the course on a worker thread into resString and posts arg1 1 to handler, which parses the
 * "course" object on the main thread and fills the views. The doExam button forwards the same
 * resString, so it passes null if tapped before the reply arrives. needReload is never assigned in
 * this class, so both ways back report false.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.zkq.dao.ExamActivityDAO;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamActivity extends BaseActivity {
    String resString;
    String courseId,courseName;
    ExamActivityDAO dao;
    boolean needReload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.doExam);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName=intent.getStringExtra("courseName");
        viewUtil.setTextView(R.id.textView1,courseName);
        dao=new ExamActivityDAO();
        // The load starts at creation; without a network only a toast appears and the screen keeps
        // just the course name.
        runUserCourseInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LearningMapActivity.class);
            intent.putExtra("needReload", needReload);
            setResult(1, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imageBack:
                Intent intent = new Intent(this, LearningMapActivity.class);
                intent.putExtra("needReload", needReload);
                setResult(1, intent);
                finish();
                break;
            case R.id.doExam:
                Intent i = new Intent();
                i.setClass(this, DoExamActivity.class);
                // The raw reply string is forwarded unchanged, including its "course" object.
                i.putExtra("data", resString);
                startActivity(i);
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    loading.dismiss();

                    try {
                        // Keys are read in order title, content, picurl; a missing key stops the
                        // filling there, leaving later views unset, and the exception is only
                        // logged.
                        JSONObject json=JSONHelper.JSONTokener(resString).getJSONObject("course");
                        viewUtil.setTextView(R.id.textTitle,json.getString("title"));
                        viewUtil.setTextView(R.id.content,json.getString("content"));
                        String url=json.getString("picurl");
                        ImageView imgTitle=(ImageView)findViewById(R.id.imgTitle);
                        // Memory and disk caching let a later visit reuse the image, and ARGB_8888
                        // keeps full colour at four bytes per pixel.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build();
                        ImageLoader.getInstance().displayImage(url, imgTitle, options);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }

    };

    public void runUserCourseInfo() {

        if (isNetworkConnected()) {
            // The showing dialog blocks a second fetch while one is running.
            if (!loading.isShowing()) {
                loading.show();
                new Thread() {
                    public void run() {

                        // resString is written before the message is sent, so the handler sees the
                        // complete reply.
                        resString = dao.getUserCourseInfo(courseId);
                        Message toMain = handler.obtainMessage();
                        toMain.arg1 = 1;
                        toMain.sendToTarget();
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
