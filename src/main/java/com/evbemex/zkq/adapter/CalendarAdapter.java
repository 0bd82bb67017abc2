/*
 * Renders calendar cells from JSONObjects in the inherited list, reading the keys day,
 * toBeSelected, hasData, isreg and canreg. getView reuses cells through a ViewHolder stored in the
 * view tag. It then picks the background in a fixed order, so later rules override earlier ones
 * and toBeSelected is applied last.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbemex.zkq.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdapter extends ZKQAdapter{

	public CalendarAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, whatever its position.
		return 1;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (list!= null&&list.size() > 0) ? list.size(): 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_calendar, null);
			
			holder = new ViewHolder();
			holder.textDay = (TextView) convertView.findViewById(R.id.textDay);
			holder.textDes = (TextView) convertView.findViewById(R.id.textDes);
			holder.reBackground = (RelativeLayout) convertView.findViewById(R.id.reBackground);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The description is hidden first because a recycled cell may still show the state of
			// another day, and no branch below makes it visible again.
			holder.textDes.setVisibility(View.INVISIBLE);
			JSONObject jo = list.get(position);
			holder.textDay.setText(jo.getString("day"));
			holder.textDay.setTextColor(mContext.getResources().getColor(R.color.text_black));
			if(!jo.getBoolean("toBeSelected")) {
				holder.reBackground.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			// With data, isreg gives bacl1. Otherwise a canreg other than "true" gives bacl3 and
			// grey text, and a canreg of "true" keeps the background set above.
			if(jo.getBoolean("hasData")){
				// 报名
				if(jo.getBoolean("isreg"))
					holder.reBackground.setBackgroundResource(R.drawable.cal_item_bacl1);
				else{
					if(jo.getString("canreg") == null||!jo.getString("canreg").equals("true")){
						holder.reBackground.setBackgroundResource(R.drawable.cal_item_bacl3);
						holder.textDay.setTextColor(mContext.getResources().getColor(R.color.text_grey));
					}
				}
			}else{
				holder.textDes.setText("");
				// A blank day string, such as a padding cell, keeps the earlier background but
				// still gets grey text.
				if(jo.getString("day")!=null&&!jo.getString("day").equals("")) 
					holder.reBackground.setBackgroundResource(R.drawable.cal_item_bacl3);
				holder.textDay.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			}
			
			// This comes last so a selected cell shows bacl2 over any background chosen above,
			// provided no earlier key was missing.
			if(jo.getBoolean("toBeSelected")) 
				holder.reBackground.setBackgroundResource(R.drawable.cal_item_bacl2);
		} catch (JSONException e) {
			// A missing key or a wrong type stops the remaining updates for this cell only; the
			// view is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView textDay;
		TextView textDes;
		RelativeLayout reBackground;
	}

}
