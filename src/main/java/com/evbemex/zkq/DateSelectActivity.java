/*
 * Lets the user pick a day and returns it as a "yyyy-MM-dd" string in the "date" extra with result
 * code 1. Leaving without submitting returns today's date, formatted when the screen opens.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSelectActivity extends BaseActivity {
    private DatePicker datePicker;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // Default result for the back arrow and back key. Only submit replaces it.
        date = df.format(new Date());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Set before the superclass handles the key, so the caller receives it.
            Intent aintent = new Intent(DateSelectActivity.this, DoTaskLiuDianActivity.class);
            aintent.putExtra("date", date);
            setResult(1, aintent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                Intent aintent = new Intent(DateSelectActivity.this, DoTaskLiuDianActivity.class);
                aintent.putExtra("date", date);
                setResult(1, aintent);
                finish();
                break;
            case R.id.submit:

                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so index 8 means September: 8 > 8 is false,
                // and it is written as "09". Days above 9 keep their two digits, while smaller
                // days get a leading zero, so day 5 becomes "05".
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                date =
                        new StringBuilder().append(year).append("-")
                                .append((month > 8) ? (month + 1) : ("0" + (month + 1))).append("-")
                                .append((day > 9) ? day : ("0" + day)).toString();
                Intent intent = new Intent(DateSelectActivity.this, DoTaskLiuDianActivity.class);
                intent.putExtra("date", date);
                setResult(1, intent);
                finish();
                break;
            default:
                break;

        }
    }

}
