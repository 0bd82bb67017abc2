/*
 * Lists the selected sign-up dates, with one text view per row showing the "date" field of each
 * JSON item.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbemex.zkq.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已选报名日期适配器,每项为{date, id}
 * */
public class DaySelectedAdapter extends ZKQAdapter {

	public DaySelectedAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder, so the text view is looked up on every bind, whether the row is
		// new or recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_day_selected, null);
		}
		TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
		try {
			// A missing "date" key leaves a recycled row showing its old text.
			textDate.setText(list.get(position).getString("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
