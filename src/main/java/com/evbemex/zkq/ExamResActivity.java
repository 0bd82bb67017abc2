/*
 * Shows the result of a submitted exam from the JSON string in the "data" extra: correct-answer
 * count, percentage score, pass or fail text and an image. Only a successful reply sets needReload
 * true. The failure branch handles just one exact server message; any other reply leaves the
 * layout's default views. The back controls return to LearningMapActivity by clearing the
 * activities above it instead of finishing with a result.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResActivity extends BaseActivity {
    private String resString;
    private ImageView img;
    private boolean needReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_res);
        viewUtil.setViewLister(R.id.back);
        viewUtil.setViewLister(R.id.imageBack);
        needReload=false;
        img = (ImageView) findViewById(R.id.imageView2);
        resString = getIntent().getStringExtra("data");
        try {
            JSONObject json = JSONHelper.JSONTokener(resString);
            boolean success = json.getBoolean("success");
            if (success) {
                int countTrue=json.getJSONObject("data").getInt("countTrue");
                int countFalse=json.getJSONObject("data").getInt("countFalse");
                viewUtil.setTextView(R.id.text1, "您一共答对" + countTrue + "/" + (countTrue + countFalse) + "题，获得");
                viewUtil.setTextView(R.id.textView3, "恭喜您已通过该课程！");
                // The score is countTrue*100.0 divided by the total, formatted "##0"; for example
                // 7 right and 3 wrong gives 70.0, shown as "70".
                viewUtil.setTextView(R.id.textView2, DataFormat.formatDouble(countTrue * 100.0 / (countFalse + countTrue), "##0"));
                img.setImageResource(R.drawable.exm_s);
                needReload=true;
            } else if (json.getString("message").equals("成绩不理想请再接再厉！")) {
                int countTrue=json.getJSONObject("data").getInt("countTrue");
                int countFalse=json.getJSONObject("data").getInt("countFalse");
                viewUtil.setTextView(R.id.text1, "您一共答对" + countTrue + "/" + (countTrue + countFalse) + "题，获得");
                viewUtil.setTextView(R.id.textView3, "很遗憾您未通过测试！");
                viewUtil.setTextView(R.id.textView2, DataFormat.formatDouble(countTrue * 100.0 / (countFalse + countTrue), "##0"));
                img.setImageResource(R.drawable.exm_f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
            case R.id.back:
                Intent i = new Intent(this, LearningMapActivity.class);
                i.putExtra("needReload",needReload);
                // CLEAR_TOP removes the activities above LearningMapActivity in the task, so this
                // and the exam screens do not stay on the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
        }
    }
}
