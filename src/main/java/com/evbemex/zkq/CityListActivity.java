/*
 * Shows a city picker. The city list is fetched in the background and turned into rows that each
 * hold a name and an uppercase initial. A row for the located city is then put first under the
 * "当前城市" heading. A tap on a row, the back arrow and the back key all return result code 0 with
 * the "city" extra. Each of them also stores that value under "preCity" in the map from getMap(),
 * then closes with the no_anim/out_from_bottom transition. Touching a letter in the side index
 * scrolls to that letter's first city and briefly shows the section text in an overlay, which a
 * delayed runnable on the same handler hides again.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.zkq.adapter.CitySelectAdapter;
import com.evbemex.zkq.dao.CityListDAO;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.view.MyLetterListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//城市列表
public class CityListActivity extends BaseActivity
{
    private CityListDAO dao;
    private CitySelectAdapter cityAdapter;
    private String res;
    private ListView listCity;
    /**
     * Taken from the map's "locCity" entry when present, otherwise null.
     */
    private String locCity;
    /**
     * The value sent back. It changes only when a row is tapped, so leaving without a tap returns
     * null.
     */
    private String curCity;

    private TextView overlay; // 对话框首字母textview
    private MyLetterListView letterListView; // A-Z listview
    private OverlayThread overlayThread; // 显示首字母对话框

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);

        overlay = (TextView) findViewById(R.id.overlay);

        viewUtil.setButtonLister(R.id.back);
        listCity = (ListView) findViewById(R.id.city_list);
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Position 0 is the located-city row inserted by the handler. The other rows
                // follow the server's order.
                JSONObject city = cityAdapter.getList().get(arg2);
                try
                {
                    // If the row has no "name", the exception is logged and the previous curCity
                    // is returned.
                    curCity = city.getString("name");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("city", curCity);
                getMap().put("preCity", curCity);
                // 设置结果，并进行传送
                CityListActivity.this.setResult(0, mIntent);
                CityListActivity.this.finish();
                // Called after finish so that the exit uses these animations.
                CityListActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
            }
        });
        cityAdapter = new CitySelectAdapter(this);
        listCity.setAdapter(cityAdapter);

        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        overlayThread = new OverlayThread();

        dao = new CityListDAO();
        if (getMap().get("locCity") != null)
        {
            locCity = getMap().get("locCity").toString();
        }
        getCityList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent mIntent = new Intent();
            mIntent.putExtra("city", curCity);
            getMap().put("preCity", curCity);
            // 设置结果，并进行传送
            CityListActivity.this.setResult(0, mIntent);
            CityListActivity.this.finish();
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        }
        // The superclass never sees key events here, because back is handled entirely above.
        return false;
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {

            case R.id.back:
                Intent mIntent = new Intent();
                mIntent.putExtra("city", curCity);
                getMap().put("preCity", curCity);
                // 设置结果，并进行传送
                CityListActivity.this.setResult(0, mIntent);
                CityListActivity.this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
                break;
            default:
                break;

        }

    }

    /**
     * A showing loading dialog acts as a busy flag, so repeated calls during a load start no
     * second thread.
     */
    public void getCityList()
    {
        if (!loading.isShowing())
        {
            loading.show();
            new Thread()
            {
                public void run()
                {
                    res = dao.getCityList();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 1;
                    msg.sendToTarget();
                }
            }.start();
        }
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.arg1 == 1)
            {
                loading.dismiss();
                if (res != null && !res.equals(""))
                {
                    try
                    {
                        // Each server entry with "city" and "pinyin" becomes a row with "name" and
                        // "alpha". For example, pinyin "shanghai" gives alpha "S".
                        List<JSONObject> cityJson = JSONHelper.JSONArray(res);
                        for (JSONObject jsonObject : cityJson)
                        {
                            JSONObject o = new JSONObject();
                            o.put("name", jsonObject.getString("city"));
                            o.put("alpha", jsonObject.getString("pinyin").toString().substring(0, 1).toUpperCase());
                            cityAdapter.getList().add(o);
                        }
                        JSONObject o = new JSONObject();
                        try
                        {
                            o.put("name", locCity);
                            o.put("alpha", "当前城市");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Inserted at index 0 after the loop, so it heads the list under its own
                        // section ahead of the lettered rows.
                        cityAdapter.getList().add(0, o);
                        cityAdapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        // A bad entry stops the loop. Rows already added stay in the list, but the
                        // located-city row is not added and the adapter is not notified.
                        e.printStackTrace();
                    }
                }
            }
        }

    };


    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(final String s)
        {
            // alphaIndexer maps a section letter to its first list position. Letters that have no
            // entry are ignored.
            if (cityAdapter.alphaIndexer.get(s) != null)
            {
                int position = cityAdapter.alphaIndexer.get(s);
                listCity.setSelection(position);
                overlay.setText(cityAdapter.sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancels any pending hide, so moving across letters keeps the overlay up until
                // 1.5 seconds after the last change.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable
    {
        /**
         * A Runnable posted to the handler, not a thread. Posted runnables run directly and never
         * reach handleMessage's arg1 check.
         */
        @Override
        public void run()
        {
            overlay.setVisibility(View.GONE);
        }
    }
}
