/*
 * Renders task rows in two shapes chosen by the public strTaskType: when it equals "已执行"
 * (executed), records are read with the executed keys (name, taskexectype, begin, end, type);
 * otherwise with the listing keys (taskname, beesalarytype, salary, begindate, enddate, tasktype).
 * Both shapes load the logo through Universal Image Loader with rounded corners, rebuild a strip
 * of coloured label chips from the record's label array, and show a team badge when exectype is 2.
 * A null or empty list yields one no-data row. Each getView call reads strTaskType, so it should
 * be set before the list is drawn.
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

public class MyTaskAdapter extends ZKQAdapter {

	public MyTaskAdapter(Context context) {
		super(context);
	}

	/**
	 * Output pattern for the date range, month and day only; the year and time parsed by format3
	 * are dropped.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd");
	/**
	 * Input pattern for every date field; a value lacking the literal T or the seconds fails to
	 * parse and the date text is left empty.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Compared by equals with "已执行"; null or any other value takes the listing branch.
	 */
	public String strTaskType;

	@Override
	public int getCount() {
		// One row is counted even for a null or empty list, which pairs with the no-data branch of
		// getView.
		int count = 1;
		if (list != null && list.size() > 0) {
			count = list.size();
		}

		return count;
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (hasData()) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The no-data view is never tagged, so recycling it gives a null holder and a fresh
			// task layout is inflated.
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_find_task, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.taskType = (ImageView) convertView.findViewById(R.id.taskType);
				holder.textSalary = (TextView) convertView.findViewById(R.id.textSalary);
				holder.textDate = (TextView) convertView.findViewById(R.id.textView2);
				holder.linearLab = (LinearLayout) convertView.findViewById(R.id.linearLab);
				holder.team = (ImageView) convertView.findViewById(R.id.imageTeam);
				convertView.setTag(holder);
			}

			JSONObject json = list.get(position);
			// 已执行的任务
			if (strTaskType != null && strTaskType.equals("已执行")) {
				// The task-type icon shows only in the executed branch; the listing branch makes
				// it INVISIBLE, which keeps its space in the layout.
				holder.taskType.setVisibility(View.VISIBLE);
				// Starting from "" sends a missing logourl into the clearing branch below instead
				// of a load.
				String imgUrl = "";
				try {
					imgUrl = json.getString("logourl");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (!imgUrl.equals("")) {
					// Options are rebuilt on every bind: memory and disk caching, ARGB_8888
					// bitmaps, and corners rounded by 4dp converted to pixels for the current
					// screen.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4)))
							.build();
					ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
				} else {
					// A recycled row may still show another task's logo.
					ImageLoader.getInstance().cancelDisplayTask(holder.icon);
					holder.icon.setImageDrawable(null);
				}

				try {
					holder.textName.setText(json.getString("name"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A taskexectype of 2 picks one icon and the manager pay fields; any other
					// value picks the other icon and the bee pay fields. A missing key anywhere in
					// this block skips the rest of the salary updates for the row.
					int type = json.getInt("taskexectype");
					if (type == 2) {
						holder.taskType.setImageResource(R.drawable.g);
						int managersalarytype = json.getInt("managersalarytype");
						// A managersalarytype of 1 shows 面议 (negotiable); any other value shows
						// managersalary followed by 元/天 (yuan per day).
						if (managersalarytype == 1) {
							holder.textSalary.setText("面议");
						} else {
							holder.textSalary.setText(DataFormat.formatDouble(json.getDouble("managersalary"), "##0.##")
									+ "元/天");
						}
					} else {
						holder.taskType.setImageResource(R.drawable.t);
						int beesalarytype = json.getInt("beesalarytype");
						// Here a beesalarytype of 1 shows beesalary per day followed by 起 (from),
						// and every other value shows 面议; the listing branch keys on 2 instead.
						if (beesalarytype == 1) {
							holder.textSalary.setText(Html.fromHtml(
									DataFormat.formatDouble(list.get(position).getDouble("beesalary"), "#0.#")
											+ "元/天"
											+ " 起 "));
						} else {
							holder.textSalary.setText("面议");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 任务日期

				try {
					// Catching Exception covers both a missing key and a ParseException; either
					// one leaves textDate empty.
					String strBegin = json.getString("begin");
					Date begin = format3.parse(strBegin);
					String strEnd = json.getString("end");
					Date end = format3.parse(strEnd);
					// Each end is formatted as month and day, and the two are joined with a
					// hyphen.
					holder.textDate.setText(format1.format(begin) + "-" + format1.format(end));
				} catch (Exception e) {
					e.printStackTrace();
					holder.textDate.setText("");
				}
				try {
					json.getString("taskdate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.taskType.setVisibility(View.INVISIBLE);
				String imgUrl = "";
				try {
					imgUrl = json.getString("logourl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!imgUrl.equals("")) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4)))
							.build();
					ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
				} else {
					// A recycled row may still show another task's logo.
					ImageLoader.getInstance().cancelDisplayTask(holder.icon);
					holder.icon.setImageDrawable(null);
				}

				try {
					holder.textName.setText(json.getString("taskname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The default of 2 makes a missing beesalarytype show 面议.
				int beesalarytype = 2;
				try {
					beesalarytype = json.getInt("beesalarytype");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// In this branch only 2 shows 面议; any other value, 1 included, shows salary per
				// day followed by 起.
				if (beesalarytype == 2) {
					holder.textSalary.setText("面议");
				} else {
					try {
						holder.textSalary.setText(Html.fromHtml(
								DataFormat.formatDouble(json.getDouble("salary"), "#0.#") + "元/天" + " 起 "));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 任务日期
				try {
					json.getString("newpublishdate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strBegin = "";
				try {
					strBegin = json.getString("begindate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strEnd = "";
				try {
					strEnd = json.getString("enddate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing begindate or enddate leaves an empty string, which makes parse throw,
				// so the date text is left empty.
				try {
					Date begin = format3.parse(strBegin);
					
					Date end = format3.parse(strEnd);
					holder.textDate.setText(format1.format(begin) + "-" + format1.format(end));
				} catch (ParseException e) {
					e.printStackTrace();
					holder.textDate.setText("");
				}
			}

			// 标签
			try {
				// Executed records keep their labels under "type", listing records under
				// "tasktype"; both are read as arrays of label strings.
				JSONArray types;
				if (strTaskType != null && strTaskType.equals("已执行")) {
					types=json.getJSONArray("type");
				} else {
					types = json.getJSONArray("tasktype");
				}
				// The chips are cleared before adding, so a recycled row does not keep the
				// previous task's labels; this is reached only after the array lookup succeeds.
				holder.linearLab.removeAllViews();
				// Chips follow the array's order; a string matching none of the eight known labels
				// adds nothing.
				for (int i = 0; i < types.length(); i++) {
					String strTemp = types.getString(i);
					if (strTemp.equals("广告派单")) {
						// Every chip is a 10sp TextView with grey text and a 10px right margin;
						// only the background drawable differs between labels.
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back2);
						text1.setTextSize(10);
						text1.setText("广告派单");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("APP装机")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back5);
						text1.setTextSize(10);
						text1.setText("APP装机");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("客户留电")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back3);
						text1.setTextSize(10);
						text1.setText("客户留电");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("关注公众号")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back4);
						text1.setTextSize(10);
						text1.setText("关注公众号");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("案场拉访")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back6);
						text1.setTextSize(10);
						text1.setText("案场拉访");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("电话销售")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back7);
						text1.setTextSize(10);
						text1.setText("电话销售");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("促销推广")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back1);
						text1.setTextSize(10);
						text1.setText("促销推广");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					} else if (strTemp.equals("展会礼仪")) {
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back8);
						text1.setTextSize(10);
						text1.setText("展会礼仪");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 10, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 是否是团队任务
			try {
				// An exectype of 2 shows the team badge; any other value uses GONE so the badge
				// takes no space. Catching Exception keeps the row's previous visibility when the
				// key is missing.
				int exectype = json.getInt("exectype");
				if (exectype == 2) {
					holder.team.setVisibility(View.VISIBLE);
				} else {
					holder.team.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// This view is not tagged, so when it is later recycled a task row is inflated afresh.
			convertView = inflater.inflate(R.layout.list_item_find_task_nodata, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.imgContent);
			if (img != null) {
				img.setImageResource(R.drawable.list_nodata);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView textName;
		ImageView taskType;
		TextView textSalary;
		TextView textDate;
		LinearLayout linearLab;
		ImageView team;
	}

}
