/*
 * Shows one earnings record per row: its name, its inputdate rendered as month, day and time, and
 * its money amount beside a coin icon, green with a leading "+" when positive and red otherwise. A
 * null or empty list gives one no-data row instead.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.evbemex.zkq.format.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEarningsAdapter extends ZKQAdapter {

	public MyEarningsAdapter(Context context) {
		super(context);
	}

	public int ttt;
	

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public int getCount() {
		// One row is counted even for a null or empty list, matched by the no-data layout in
		// getView.
		int count = 1;
		if (list != null && list.size() > 0) {
			count = list.size();
		}

		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (hasData()) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The no-data view carries no tag, so reusing it takes this branch and inflates a real
			// earnings row.
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_earnings, null);
				holder = new ViewHolder();
				holder.textTaskName = (TextView) convertView.findViewById(R.id.textTaskName);
				holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
				holder.money = (TextView) convertView.findViewById(R.id.textView1);
				holder.imageType = (ImageView) convertView.findViewById(R.id.imageType);
				convertView.setTag(holder);
			}

			// One try covers every field, so a missing key stops the remaining views of this row
			// from being set.
			try {
				JSONObject json = list.get(position);
				holder.textTaskName.setText(json.getString("name"));
				holder.textDate.setText(DataFormat.formatDate(json.getString("inputdate"), "MM月dd日    HH:mm"));
				// Zero is not positive, so a zero amount gets the red coin and no plus sign.
				if (json.getDouble("money") > 0) {
					holder.imageType.setImageResource(R.drawable.greencoin);
					holder.money.setText("+" + DataFormat.formatDouble(json.getDouble("money"), "#0.##"));
				} else {
					holder.imageType.setImageResource(R.drawable.redcoin);
					holder.money.setText(DataFormat.formatDouble(json.getDouble("money"), "#0.##"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			convertView = inflater.inflate(R.layout.list_item_earnings_nodata, null);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView textTaskName;
		TextView textDate;
		TextView money;
		ImageView imageType;
	}

}
