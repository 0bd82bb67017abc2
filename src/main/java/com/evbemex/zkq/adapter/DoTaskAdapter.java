/*
 * Binds task rows from JSONObjects in the inherited list: registration date, name, daily pay, task
 * mode icon, logo, category labels and a team marker. getView returns a no-data layout when
 * hasData() is false and otherwise reuses rows through a ViewHolder stored in the view tag. Each
 * field is read in its own try block, so a missing or malformed key leaves only that part unbound
 * while the others still bind. The start of today, computed once in the constructor, decides how
 * the registration date is worded.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskAdapter extends ZKQAdapter {

	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	/**
	 * Parses regdate values written as date, a literal T, then time with no zone, and also parses
	 * the string that builds now.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Gives the hour and minute shown for registrations after the start of today.
	 */
	private SimpleDateFormat format4 = new SimpleDateFormat("HH:mm");
	/**
	 * Stays null if the constructor parse fails; getView then always uses the month and day form.
	 */
	private Date now;

	public DoTaskAdapter(Context mContext) {
		super(mContext);
		String strNow = null;
		try {
			// Formatting the day alone and parsing it back gives the start of today; e.g.
			// 10:15:30.750 becomes 00:00:00.000. The value is fixed when the adapter is built.
			strNow = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00";
			now = format2.parse(strNow);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, whatever its position.
		return 1;
	}

	private class ViewHolder {
		ImageView icon;
		ImageView team;
		TextView textSalary;
		ImageView taskType;
		TextView textName;
		TextView textDate;
		LinearLayout linearLab;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The no-data layout is inflated anew on each call, and convertView is not reused for it.
		if (!hasData())
			return inflater.inflate(R.layout.list_item_do_task_nodata, null);
		ViewHolder holder = null;
		// A recycled view with a null tag leaves holder null, so it is replaced by a fresh row
		// inflation below, just as when no view is given.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder == null) {
			convertView = this.inflater.inflate(R.layout.list_item_do_task, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.team = (ImageView) convertView.findViewById(R.id.imageTeam);
			holder.taskType = (ImageView) convertView.findViewById(R.id.taskType);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.textSalary = (TextView) convertView.findViewById(R.id.textSalary);
			holder.textDate = (TextView) convertView.findViewById(R.id.textView2);
			holder.linearLab = (LinearLayout) convertView.findViewById(R.id.linearLab);
			convertView.setTag(holder);
		}

		JSONObject json = list.get(position);
		
		try {
			String strInputdate = json.getString("regdate");
			Date inputdate = format2.parse(strInputdate);
			// Registration times later than the start of the adapter's creation day show only hour
			// and minute after the today prefix; earlier ones, and all of them if now failed to
			// parse, use the month and day form.
			if (now != null && inputdate.after(now)) {
				holder.textDate.setText("报名时间：今天 "+format4.format(inputdate));
			} else {
				holder.textDate.setText(DataFormat.formatDate(strInputdate, "报名时间：MM月dd日"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			holder.textName.setText(json.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			int beesalarytype = list.get(position).getInt("beesalarytype");
			// Type 2 shows a fixed text instead of an amount. Any other type formats beesalary
			// with pattern #0.#, adds the per-day unit and two spaces, and passes the result
			// through Html.fromHtml.
			if(beesalarytype == 2){
				holder.textSalary.setText("面议");
			}else{
				holder.textSalary.setText(Html.fromHtml(DataFormat.formatDouble(list.get(position).getDouble("beesalary"), "#0.#") + "元/天" + "  "));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			int taskType = json.getInt("taskexectype");
			// Mode 1 gets the t drawable; every other value, including 0, gets g.
			if (taskType == 1)
				holder.taskType.setImageResource(R.drawable.t);
			else
				holder.taskType.setImageResource(R.drawable.g);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String imgUrl = list.get(position).getString("logourl");
			// An empty URL skips loading and leaves the icon showing whatever the recycled row or
			// the layout already holds.
			if (imgUrl != null && !imgUrl.equals("")) {
				// The options are rebuilt on every bind: memory and disk caching, ARGB_8888
				// bitmaps, and corners rounded by 4 dp converted to pixels by DisplayUtil.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4))).build();
				ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray types = json.getJSONArray("type");
			// The container is cleared before adding because a recycled row still holds the labels
			// of its previous task; without this, labels would pile up across binds.
			holder.linearLab.removeAllViews();
			// Labels follow the array order. Each known category gets a TextView with 10 sp text,
			// its own background drawable and grey text. Strings that match no case add nothing.
			for (int i = 0; i < types.length(); i++) {
				String strTemp = types.getString(i);
				if (strTemp.equals("广告派单")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back2);
					text1.setTextSize(10);
					text1.setText("广告派单");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// setMargins takes pixels, so labels are spaced 10 px on the right, not 10 dp.
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("APP装机")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back5);
					text1.setTextSize(10);
					text1.setText("APP装机");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("客户留电")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back3);
					text1.setTextSize(10);
					text1.setText("客户留电");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("关注公众号")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back4);
					text1.setTextSize(10);
					text1.setText("关注公众号");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("案场拉访")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back6);
					text1.setTextSize(10);
					text1.setText("案场拉访");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("电话销售")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back7);
					text1.setTextSize(10);
					text1.setText("电话销售");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("促销推广")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back1);
					text1.setTextSize(10);
					text1.setText("促销推广");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("展会礼仪")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back8);
					text1.setTextSize(10);
					text1.setText("展会礼仪");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 10, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				} else if (strTemp.equals("商户拓展")) {
					TextView text1 = new TextView(mContext);
					text1.setBackgroundResource(R.drawable.task_type_back6);
					text1.setTextSize(10);
					text1.setText("商户拓展");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
					holder.linearLab.addView(text1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			int exectype = json.getInt("exectype");
			// exectype 2 shows the team image, and any other value hides it with GONE so it takes
			// no space.
			if (exectype == 2)
				holder.team.setVisibility(View.VISIBLE);
			else
				holder.team.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
