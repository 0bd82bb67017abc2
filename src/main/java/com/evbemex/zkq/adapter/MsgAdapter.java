/*
 * Builds message list rows from JSON items holding inputdate, type and content, or a single
 * no-message placeholder when there is no data. Rows are recycled through a ViewHolder stored as
 * the view's tag. The date is reparsed from a T-separated form into a shorter minute-level form,
 * and type picks the row's label and icon.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表适配器
 *
 */
public class MsgAdapter extends ZKQAdapter {
    /**
     * The output pattern shows date and time to the minute, without seconds.
     */
    private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The input pattern has a literal T between date and time and no time zone.
     */
    private SimpleDateFormat format2 = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public long getItemId(int position) {
        return 1L;
    }

    public MsgAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no data, the row becomes the base adapter's placeholder layout showing the
        // no-message picture.
        if (!hasData()) {
            convertView = inflater.inflate(noDataView, null);
            ImageView nodata = (ImageView) convertView
                    .findViewById(R.id.nodata);
            nodata.setImageResource(R.drawable.no_message);
        } else {
            ViewHolder holder = null;
            // A recycled view without a holder tag, such as a placeholder built above, yields null
            // here and gets a fresh row layout.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {
                convertView = inflater.inflate(R.layout.list_item_msg, null);
                holder = new ViewHolder();
                holder.msgType = (ImageView) convertView
                        .findViewById(R.id.imgType);
                holder.textContent = (TextView) convertView
                        .findViewById(R.id.textContent);
                holder.textdate = (TextView) convertView
                        .findViewById(R.id.textView2);
                holder.textType = (TextView) convertView
                        .findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            try {
                JSONObject json = list.get(position);
                String dateStr = json.getString("inputdate");
                try {
                    // A date that does not match the input pattern sets the date text to empty, so
                    // no recycled text remains.
                    Date date = format2.parse(dateStr);
                    holder.textdate.setText(format1.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.textdate.setText("");
                }
                int type = json.getInt("type");
                // Type 1 uses msgtype2, and types 2 and 3 share msgtype1. Any other value leaves
                // the label and icon unchanged.
                switch (type) {
                    case 1:
                        holder.textType.setText("系统消息");
                        holder.msgType.setImageResource(R.drawable.msgtype2);
                        break;
                    case 2:
                        holder.textType.setText("任务提醒");
                        holder.msgType.setImageResource(R.drawable.msgtype1);
                        break;
                    case 3:
                        holder.textType.setText("结算提醒");
                        holder.msgType.setImageResource(R.drawable.msgtype1);
                        break;
                }

                holder.textContent.setText(json.getString("content"));

            } catch (JSONException e) {
                // A missing key stops binding at that point, so later fields keep whatever the
                // view held before.
                e.printStackTrace();
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView msgType;
        TextView textContent;
        TextView textdate;
        TextView textType;
    }
}
