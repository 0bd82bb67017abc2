/*
 * Shows a task's header and three tabs of customer figures, loading the counts in the background
 * when opened. runGetTaskCustomerNum fetches the count summary and the customer list on a worker
 * thread, stores both in fields and posts a message. The handler then fills the three count labels
 * from the summary. onClick switches tabs only by changing visibility: the first two tabs show the
 * list and add area, and the third shows the QR code in their place.
 */
package com.evbemex.zkq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class DoTaskActivity1 extends BaseActivity {
    private String taskid;
    private String name;
    private String url;
    private DoTaskDAO dao;
    /**
     * Count summary JSON, written by the worker thread and parsed by the handler.
     */
    private String resStatic;
    private String resList;
    /**
     * Tab indicator images; each tab click makes exactly one of the three visible.
     */
    private ImageView imgLF;
    private ImageView imgLD;
    private ImageView imgAim;
    private RelativeLayout relAdd;
    private ListView list;
    private ImageView imgQrCode;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_do_task_1);
        viewUtil.setViewLister(R.id.lineLD);
        viewUtil.setViewLister(R.id.lineLF);
        viewUtil.setViewLister(R.id.lineAim);
        viewUtil.setViewLister(R.id.imageBack);
        imgLF = (ImageView) findViewById(R.id.index1);
        imgLD = (ImageView) findViewById(R.id.index2);
        imgAim = (ImageView) findViewById(R.id.index3);
        imgQrCode = (ImageView) findViewById(R.id.imgQrCode);
        relAdd = (RelativeLayout) findViewById(R.id.relAdd);
        list = (ListView) findViewById(R.id.list);

        Intent intent = getIntent();
        taskid = intent.getStringExtra("taskid");
        name = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        mapPut("taskid", taskid);
        mapPut("name", name);
        mapPut("url", url);
        viewUtil.loadImageViewByUrlForCircle(R.id.imageIcon, url, 4);
        viewUtil.setTextView(R.id.textTaskName, name);
        dao = new DoTaskDAO();
        runGetTaskCustomerNum();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
            // The first two tabs differ only in which indicator shows; both reveal the same list
            // and add area and hide the QR code.
            case R.id.lineLF:
                imgLD.setVisibility(View.INVISIBLE);
                imgLF.setVisibility(View.VISIBLE);
                imgAim.setVisibility(View.INVISIBLE);
                relAdd.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                imgQrCode.setVisibility(View.INVISIBLE);
                break;
            case R.id.lineLD:
                imgLD.setVisibility(View.VISIBLE);
                imgLF.setVisibility(View.INVISIBLE);
                imgAim.setVisibility(View.INVISIBLE);
                relAdd.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                imgQrCode.setVisibility(View.INVISIBLE);
                break;
            // The third tab swaps the list and add area for the QR code image.
            case R.id.lineAim:
                imgLD.setVisibility(View.INVISIBLE);
                imgLF.setVisibility(View.INVISIBLE);
                imgAim.setVisibility(View.VISIBLE);
                relAdd.setVisibility(View.INVISIBLE);
                list.setVisibility(View.INVISIBLE);
                imgQrCode.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Initialized on the main thread, so it is bound to that looper and its view updates run on
     * the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject json;

            switch (msg.arg1) {
                case 1:
                    loading.dismiss();
                    try {
                        // A null parse result leaves all three labels unchanged; a missing key
                        // stops at that line, keeping any labels already set.
                        json = JSONHelper.JSONTokener(resStatic);
                        if (json != null) {
                            viewUtil.setTextView(R.id.textLF, json.getString("numt"));
                            viewUtil.setTextView(R.id.textLD, json.getString("numo"));
                            // Shown as a pair, e.g. numme 3 and numf 10 display as 3/10.
                            viewUtil.setTextView(R.id.textAim, json.getString("numme") + "/" + json.getString("numf"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void runGetTaskCustomerNum() {
        if (isNetworkConnected()) {
            // Skips the request while the dialog is showing, which prevents overlapping fetches.
            if (loading.isShowing() == false) {
                loading.show();
                new Thread() {

                    public void run() {
                        // Both requests run in sequence before the message is sent, so both fields
                        // are set when the handler runs.
                        resStatic = dao.getTaskCustomerNum(getCurrentUser().getId(), taskid, "1");
                        resList = dao.getTaskCustomerList(getCurrentUser().getId(), taskid, "1", "0", "1000");
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 1;
                        msg.sendToTarget();
                    }

                }.start();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
        }

    }

}
