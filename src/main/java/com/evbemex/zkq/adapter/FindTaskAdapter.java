/*
 * Binds task records, held as JSONObjects in the inherited list, to the rows of a list, or to a
 * placeholder row when hasData() is false. getView reuses a row's ViewHolder when the recycled
 * view carries one. It then fills the logo, name, pay, date range, type labels and team icon from
 * the record. Each field sits in its own try block, so one bad field leaves the others shown.
 * getItemId turns the record's taskpointid into the row id.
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

public class FindTaskAdapter extends ZKQAdapter {

	/**
	 * Shows the begin and end dates in the date-range label as month and day only.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	/**
	 * Used only to cut the current time down to the day: formatting through this pattern and
	 * parsing back drops the hours, minutes and seconds.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd");
	/**
	 * Parses the begin and end timestamps, which need the literal T between date and time, in the
	 * device's default time zone.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat format4 = new SimpleDateFormat("HH:mm");
	/**
	 * Local midnight of the day the adapter was built; set once in the constructor.
	 */
	private Date now;
	
	public FindTaskAdapter(Context mContext) {
		super(mContext);
		try {
			// Formatting and then parsing with yy-MM-dd drops the time of day, so 14:32 today
			// becomes 00:00 today; if the parse fails, now stays null.
			now = format2.parse(format2.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Stays 0 when position is past the end of the list or the record has no taskpointid.
		long id = 0;
		try {
			if(list.size()>position){
				JSONObject json = list.get(position);
				// getString also returns a numeric taskpointid as text. A value that is not a
				// whole number makes Long.parseLong throw NumberFormatException, which reaches the
				// caller, since only JSONException is handled here.
				String temp = json.getString("taskpointid");
				id = Long.parseLong(temp);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Caches a row's child views so a recycled row is filled without repeating findViewById; it is
	 * kept as the row view's tag.
	 */
	private class ViewHolder {
		ImageView coverpicurl;
		TextView name;
		TextView salary;
		TextView date;
		ImageView team;
		TextView hot;
		LinearLayout linearLab;
		TextView zhuan;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With no data, the placeholder layout is inflated anew on each call and any recycled view
		// is dropped; it gets no ViewHolder tag here.
		if(!hasData()){
			convertView = inflater.inflate(
					R.layout.list_item_find_task_nodata, null);
		}else{
			ViewHolder holder = null;
			// A recycled view may be the placeholder row, whose tag holds no ViewHolder; holder
			// then stays null and a full task row is inflated below instead.
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null) {// 没有该item
				convertView = inflater.inflate(
						R.layout.list_item_find_task, null);
				holder = new ViewHolder();
				holder.coverpicurl = (ImageView) convertView.findViewById(R.id.icon);
				holder.team = (ImageView) convertView.findViewById(R.id.imageTeam);
				holder.name = (TextView) convertView.findViewById(R.id.textName);
				holder.salary = (TextView) convertView.findViewById(R.id.textSalary);
				holder.date = (TextView) convertView.findViewById(R.id.textView2);
				holder.hot = (TextView)convertView.findViewById(R.id.texthot);
				holder.zhuan = (TextView)convertView.findViewById(R.id.textZhuan);
				holder.linearLab = (LinearLayout) convertView.findViewById(R.id.linearLab);
				// Tagging the holder is what lets the branch above reuse this row on a later call.
				convertView.setTag(holder);
			}
			// Expects position to be a valid index into list, since list.get throws for any other
			// value.
			JSONObject json = list.get(position);
			// 设置头像
			try {
				String imgUrl = json.getString("logourl");
				// An empty logourl loads nothing, so a recycled row keeps whatever image it last
				// showed; a missing logourl is caught the same way.
				if (imgUrl != null && !imgUrl.equals("") && holder != null && holder.coverpicurl != null) {
			        // The options are rebuilt for each row: cached in memory and on disk, full
			        // ARGB_8888 bitmaps, and corners rounded by a radius of 4dp turned into pixels
			        // by DisplayUtil.dip2px.
			        DisplayImageOptions options = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.bitmapConfig(Bitmap.Config.ARGB_8888)
													.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4)))
													.build();
			        // Goes through the shared ImageLoader singleton, which must be initialised
			        // before the first row is bound.
			        ImageLoader.getInstance().displayImage(imgUrl, holder.coverpicurl, options);
				}
			} catch (JSONException e) {
	            e.printStackTrace();
			}
			
			// 任务名称
			try {
				holder.name.setText(json.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 任务佣金
			try {
				int beesalarytype = json.getInt("beesalarytype");
				// Only beesalarytype 1 shows an amount: beesalary formatted with the pattern #0.#
				// and followed by 元/天 起. Any other type shows 面议, and a missing field leaves the
				// recycled row's text.
				if(beesalarytype == 1){
					holder.salary.setText(Html.fromHtml(DataFormat.formatDouble(json.getDouble("beesalary"), "#0.#")+"元/天"+" 起 "));
				}else{
					holder.salary.setText("面议");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 时间范围
			try {
				// Both timestamps must parse before anything is set, so one missing or bad value
				// leaves the label the recycled row already had.
				String strBegin = json.getString("begin");
				Date begin = format3.parse(strBegin);
				String strEnd = json.getString("end");
				Date end = format3.parse(strEnd);
				holder.date.setText(format1.format(begin)+"-"+format1.format(end));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 服务标签
			try {
				// The array is read before the container is cleared, so a record without type
				// keeps the labels the recycled row already showed.
				JSONArray types = json.getJSONArray("type");
				// The container is reused across rows; without clearing it, labels from earlier
				// rows would pile up.
				holder.linearLab.removeAllViews();
				// Each recognised type adds one 10sp label with its own background drawable and a
				// right margin of 4 pixels. Unknown strings add nothing, and repeated strings add
				// repeated labels. 案场拉访 and 商户拓展 share a background, and every label here uses
				// text_grey_a for its text.
				for(int i=0;i<types.length();i++){
					String strTemp = types.getString(i);
					if(strTemp.equals("广告派单")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back2);
						text1.setTextSize(10);
						text1.setText("广告派单");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("APP装机")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back5);
						text1.setTextSize(10);
						text1.setText("APP装机");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("客户留电")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back3);
						text1.setTextSize(10);
						text1.setText("客户留电");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("关注公众号")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back4);
						text1.setTextSize(10);
						text1.setText("关注公众号");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("案场拉访")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back6);
						text1.setTextSize(10);
						text1.setText("案场拉访");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("电话销售")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back7);
						text1.setTextSize(10);
						text1.setText("电话销售");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("促销推广")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back1);
						text1.setTextSize(10);
						text1.setText("促销推广");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("展会礼仪")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back8);
						text1.setTextSize(10);
						text1.setText("展会礼仪");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}else if(strTemp.equals("商户拓展")){
						TextView text1 = new TextView(mContext);
						text1.setBackgroundResource(R.drawable.task_type_back6);
						text1.setTextSize(10);
						text1.setText("商户拓展");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 4, 0);
						text1.setLayoutParams(lp);
						text1.setTextColor(mContext.getResources().getColor(R.color.text_grey_a));
						holder.linearLab.addView(text1);
					}
				}
			} catch (JSONException e) {
	            e.printStackTrace();
			}
			
			// 团队
			try {
				// exectype 2 sets the teamico1 background and any other value sets teamico2; the
				// icon stays visible either way.
				int exectype = json.getInt("exectype");
				if(exectype == 2){
					holder.team.setBackgroundResource(R.drawable.teamico1);
				}else{
					holder.team.setBackgroundResource(R.drawable.teamico2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}

}
