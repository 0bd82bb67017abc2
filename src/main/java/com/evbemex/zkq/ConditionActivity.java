/*
 * Shows a one-column pick list and returns the chosen text. The rows are an optional leading
 * entry, chosen by the "title" extra, followed by each element of the JSON array in the "data"
 * extra. The same listData backs both the adapter rows and the click lookup. Choosing a row
 * returns its text as the "data" extra with result code 0, while the back key or back arrow return
 * an empty string.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConditionActivity extends BaseActivity {
    private ListView listView;
    private TextView titleView;
    private String title;
    private String data;
    private List<String> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);

        viewUtil.setButtonLister(R.id.back);
        listView = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.textTitle);

        Intent intent = getIntent();
        listData = new LinkedList<String>();

        title = intent.getStringExtra("title");
        // With a title, the first row is "默认" when the title is "排序" and "不限" otherwise. Without a
        // title, there is no leading row.
        if (title != null && !title.equals("")) {
            titleView.setText(title);
            if (title.equals("排序")) {
                listData.add("默认");
            } else {
                listData.add("不限");
            }

        }

        data = intent.getStringExtra("data");
        String[] from = {"Text"};
        int[] to = {R.id.type};

        SimpleAdapter adapter;
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

        JSONArray jsonArray = null;
        // Any exception while parsing is logged, and the list keeps only the leading row, if there
        // is one.
        try {
            jsonArray = new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // toString turns numbers and nested values into text too, so every array
                    // element becomes a row.
                    listData.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rows are built in listData order, so a click position indexes listData directly. For
        // example, a title other than "排序" with data ["A","B"] gives rows 不限, A, B, and tapping
        // position 1 returns "A".
        for (int i = 0; i < listData.size(); i++) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("Text", listData.get(i).toString());
            list.add(m);
        }

        adapter = new SimpleAdapter(this, list, R.layout.list_item_user_type, from, to);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String data = listData.get(arg2);
                Intent mIntent = new Intent();
                mIntent.putExtra("data", data);
                ConditionActivity.this.setResult(0, mIntent);
                ConditionActivity.this.finish();
                ConditionActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent();
            // An empty string tells the caller that nothing was chosen.
            mIntent.putExtra("data", "");
            // 设置结果，并进行传送
            ConditionActivity.this.setResult(0, mIntent);
            ConditionActivity.this.finish();
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        }
        // Every key returns false, and the superclass is not called.
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:
                Intent mIntent = new Intent();
                mIntent.putExtra("data", "");
                ConditionActivity.this.setResult(0, mIntent);
                ConditionActivity.this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
                break;
            default:
                break;

        }

    }
}
