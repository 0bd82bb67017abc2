/*
 * Binds task records, held as JSONObjects in the inherited list, to the rows of a list. getCount
 * reports the list size. getView recycles rows through a ViewHolder kept in each row's tag and
 * fills the logo, publish time, name, address, pay, date range, type labels and team badge. Each
 * field has its own try block, so one bad field does not stop the rest. getItemId maps a position
 * to its record's numeric taskpointid.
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

/**
 * 首页listview的adapter
 */
public class HomeAdapter extends ZKQAdapter {
	/**
	 * Shows the begin and end dates in the date-range label as month and day.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
	/**
	 * Four-digit-year pattern, used only to cut the current time down to midnight.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses publicdate, begin and end, which need the literal T, in the device's default time
	 * zone.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Gives the hour and minute shown after 今天 for items published since midnight.
	 */
	private SimpleDateFormat format4 = new SimpleDateFormat("HH:mm");
	/**
	 * Shared by all getView calls and overwritten by each one, so it always holds the midnight
	 * from the latest row bound.
	 */
	private Date now;
	
	
	public HomeAdapter(Context mContext) {
		super(mContext);
		try {
			// Same midnight truncation as above. getView takes it again for each row, so the day
			// moves on past midnight; now is null if the parse fails.
			now = format2.parse(format2.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Stays 0 when the record has no taskpointid.
		long id = 0;
		try {
			// position must index into list, as list.get throws for any other value. A non-numeric
			// taskpointid makes parseLong throw NumberFormatException, which reaches the caller,
			// since only JSONException is handled.
			JSONObject json = list.get(position);
			String temp = json.getString("taskpointid");
			id = Long.parseLong(temp);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return id;
	}
	
	@Override
	public int getCount() {
		// A null or empty list reports 0 rows, so the list view asks getView for nothing, and
		// getView has no empty case of its own.
		if (list != null && list.size() > 0){
			return list.size();
		}
		return 0;
	}

	/**
	 * Holds a row's child views and is stored in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		ImageView coverpicurl;
		TextView name;
		TextView address;
		TextView salary;
		TextView date;
		LinearLayout linearLab;
		TextView inputdate;
		ImageView team;
		TextView hot;
		TextView zhuan;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views handed back for reuse must have been inflated by this branch, since their tag is
		// read back as a ViewHolder without a check.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_home, null);
			holder = new ViewHolder();
			holder.coverpicurl = (ImageView) convertView.findViewById(R.id.icon);
			holder.team = (ImageView) convertView.findViewById(R.id.imageView4);
			holder.name = (TextView) convertView.findViewById(R.id.textName);
			holder.address = (TextView) convertView.findViewById(R.id.textView1);
			holder.salary = (TextView) convertView.findViewById(R.id.textSalary);
			holder.date = (TextView) convertView.findViewById(R.id.textView2);
			holder.linearLab = (LinearLayout) convertView.findViewById(R.id.linearLab);
			holder.inputdate = (TextView) convertView.findViewById(R.id.textTime);
			holder.hot = (TextView)convertView.findViewById(R.id.texthot);
			holder.zhuan = (TextView)convertView.findViewById(R.id.textZhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject json = list.get(position);
		// 设置头像
		try {
			String imgUrl = json.getString("logourl");
			// An empty logourl skips loading, so a reused row keeps its previous image.
			if (imgUrl != null && !imgUrl.equals("")) {
		        // Built anew for each row: memory and disk caching, ARGB_8888 bitmaps, and corners
		        // rounded by 4dp turned into pixels through DisplayUtil.dip2px.
		        DisplayImageOptions options = new DisplayImageOptions.Builder()
												.cacheInMemory(true)
												.cacheOnDisk(true)
												.bitmapConfig(Bitmap.Config.ARGB_8888)
												.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4)))
												.build();
		        ImageLoader.getInstance().displayImage(imgUrl, holder.coverpicurl, options);
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		// 任务发出时间
		try {
			// A publicdate later than today's midnight shows as 今天 plus the time,
			// for example 今天 09:15. A timestamp exactly at midnight falls to the yy-MM-dd
			// form. A missing or unparseable value shows ---.
			String strInputdate = json.getString("publicdate");
			Date inputdate = format3.parse(strInputdate);
			now = format2.parse(format2.format(new Date()));
			if(now != null && inputdate.after(now)){
				holder.inputdate.setText("今天 "+format4.format(inputdate));
			}else{
				holder.inputdate.setText(DataFormat.formatDate(strInputdate, "yy-MM-dd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.inputdate.setText("---");
		}
		
		// 任务名称
		try {
			// A missing name is only logged, and the reused row keeps its previous text.
			holder.name.setText(json.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 工作地址
		try {
			// A missing address is handled the same way: the earlier text stays.
			holder.address.setText(json.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 任务佣金
		try {
			int beesalarytype = json.getInt("beesalarytype");
			// beesalarytype 1 shows beesalary with the pattern #0.# plus 元/天 起, and other types
			// show 面议. Only JSONException is caught in this block.
			if(beesalarytype == 1){
				holder.salary.setText(Html.fromHtml(DataFormat.formatDouble(json.getDouble("beesalary"), "#0.#")+"元/天"+" 起 "));
			}else{
				holder.salary.setText("面议");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 时间范围
		try {
			// Both timestamps are parsed before the label is set, so one bad value keeps the old
			// text.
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
			// Reading the array comes before clearing, so a record without type keeps the reused
			// row's labels.
			JSONArray types = json.getJSONArray("type");
			// The container is reused across rows, so it is emptied before this record's labels
			// are added.
			holder.linearLab.removeAllViews();
			// Each recognised type adds a 10sp label with its own background and text colour and a
			// right margin of 4 pixels. Other strings, 商户拓展 among them, add nothing, and
			// duplicates add duplicate labels.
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_2));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_5));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_3));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_4));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_6));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_7));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_1));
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
					text1.setTextColor(mContext.getResources().getColor(R.color.text_type_8));
					holder.linearLab.addView(text1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 团队
		try {
			int exectype = json.getInt("exectype");
			// exectype 2 shows the team badge; any other value hides it with GONE, so it takes no
			// space in the row.
			if(exectype == 2){
				holder.team.setVisibility(View.VISIBLE);
			}else{
				holder.team.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
