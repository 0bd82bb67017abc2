/*
 * Lists users who took part in a task, showing each one's avatar, name, counters, check-in and
 * check-out times and a five-star rating, with buttons that open a detail screen or a rating
 * screen. Rows are recycled through a ViewHolder kept as the view's tag, so images, visibility and
 * listeners are set anew on each bind rather than relying on a fresh inflate. Each button gets a
 * ButtonClickListener that carries the row's ids into an Intent and starts the target screen for a
 * result from the hosting Activity. The public type field decides whether rating is offered, and
 * taskexecid is read when a button is tapped, so both must be set before then.
 */
package com.evbemex.zkq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbemex.zkq.DoTaskCommentActivity;
import com.evbemex.zkq.MyTaskHasDoDetailSelectActivity;
import com.evbemex.zkq.R;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DoneTaskUserAdapter extends ZKQAdapter {
	
	
	/**
	 * Rating is offered only when this equals "2" and the row's evaluate is 0; null turns it off.
	 */
	public String type;
	/**
	 * Read at click time rather than at bind time, and passed as the taskexecid extra to both
	 * screens.
	 */
	public String taskexecid;
	
	public DoneTaskUserAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public int getCount() {
		if(list != null && list.size() > 0){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for a new row; a recycled one reuses the holder from
		// its tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_item_done_task_user,null);
			viewHolder = new ViewHolder();
			viewHolder.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.textDateA = (TextView) convertView.findViewById(R.id.textDateA);
			viewHolder.textDateZ = (TextView) convertView.findViewById(R.id.textDateZ);
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.star1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.star2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.star3);
			viewHolder.star4 = (ImageView) convertView.findViewById(R.id.star4);
			viewHolder.star5 = (ImageView) convertView.findViewById(R.id.star5);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
			viewHolder.linearLayout1 = (LinearLayout)convertView.findViewById(R.id.linearLayout1);
			viewHolder.btnDetail = (Button) convertView.findViewById(R.id.btnDetail);
			viewHolder.btnComm = (Button) convertView.findViewById(R.id.btnComm);
			
			viewHolder.textAPP = (TextView) convertView.findViewById(R.id.textAPP);
			viewHolder.textLD = (TextView) convertView.findViewById(R.id.textLD);
			viewHolder.textPD = (TextView) convertView.findViewById(R.id.textPD);
			viewHolder.textLF = (TextView) convertView.findViewById(R.id.textLF);
			viewHolder.textGZH = (TextView) convertView.findViewById(R.id.textGZH);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The separator line is hidden only above the first row. It is reset both ways because a
		// recycled view may come from any position.
		if(position == 0){
			viewHolder.line.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		
		// A missing key ends binding for the rest of this row, so later fields are not set and the
		// buttons are left without a listener; a missing signin or signout time shows empty.
		try {
			JSONObject json = list.get(position);
			viewHolder.textName.setText(json.getString("name"));
			
			viewHolder.textAPP.setText(json.getString("downloadnum"));//下载次数
			viewHolder.textLD.setText(json.getString("phonenum"));
			viewHolder.textPD.setText(json.getString("distributenum"));
			viewHolder.textLF.setText(json.getString("visitnum"));
			viewHolder.textGZH.setText(json.getString("subscribenum"));
			
			String imgUrl = json.getString("avatar");
			
			if(imgUrl != null && !imgUrl.equals("")){

				DisplayImageOptions options = new DisplayImageOptions.Builder()
				 .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				 .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 25)))
				 .build();
				ImageLoader.getInstance().displayImage(imgUrl, viewHolder.imageHeader, options);
			}else{
				// A recycled row may still show another user's avatar.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageHeader);
				viewHolder.imageHeader.setImageResource(R.drawable.default_header);
			}
			
			// A missing or non-integer evaluate throws here, after the name, counters and avatar
			// are already bound.
			int evaluate = json.getInt("evaluate");
			viewHolder.star1.setImageResource(R.drawable.star2);
			viewHolder.star2.setImageResource(R.drawable.star2);
			viewHolder.star3.setImageResource(R.drawable.star2);
			viewHolder.star4.setImageResource(R.drawable.star2);
			viewHolder.star5.setImageResource(R.drawable.star2);
			// The fall-through cases give star1 to every star after the score: evaluate n changes
			// stars n+1 to 5. For example, evaluate 3 runs cases 3 and 4, so stars 4 and 5 get
			// star1 while stars 1 to 3 keep star2. A value of -1 hides the star row; 5 or any
			// other value falls to default, leaving all five at star2 with the row shown.
			switch (evaluate) {
			case -1:
				viewHolder.linearLayout1.setVisibility(View.INVISIBLE);
				break;
			case 0:
				viewHolder.star1.setImageResource(R.drawable.star1);
			case 1:
				viewHolder.star2.setImageResource(R.drawable.star1);
			case 2:
				viewHolder.star3.setImageResource(R.drawable.star1);
			case 3:
				viewHolder.star4.setImageResource(R.drawable.star1);
			case 4:
				viewHolder.star5.setImageResource(R.drawable.star1);
			default:
				// Making the row visible again undoes a -1 hide left on a recycled view.
				viewHolder.linearLayout1.setVisibility(View.VISIBLE);
				break;
			}

			viewHolder.textDateA.setText(DataFormat.formatDate(json.optString("signin"), "HH:mm"));
			viewHolder.textDateZ.setText(DataFormat.formatDate(json.optString("signout"), "HH:mm"));
			
			// uid and taskregid are passed as strings to the detail screen and parsed to long for
			// the rating screen.
			String uid = json.getString("uid");
			String regid = json.getString("taskregid");
			String name = json.getString("name");
			String taskid = json.getString("taskid");
			
			viewHolder.btnDetail.setOnClickListener(new ButtonClickListener(uid, regid,name,taskid,"detail",imgUrl));
			// A no-op listener replaces any rating listener a recycled row held, so tapping the
			// button on a rated row, or under another type, does nothing.
			if(evaluate == 0 && type!= null && type.equals("2")){
				viewHolder.btnComm.setOnClickListener(new ButtonClickListener(uid, regid,name,taskid,"DoTaskCommentActivity",imgUrl));
			}else{
				viewHolder.btnComm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The buttons must not keep the listeners of the user a recycled row showed before.
			viewHolder.btnDetail.setOnClickListener(null);
			viewHolder.btnComm.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Captures the row's values at bind time. Here type names the target screen, "detail" or
	 * otherwise the rating screen, and it shadows the adapter's own type field.
	 */
	private class ButtonClickListener implements View.OnClickListener{
		private String uid;
		private String regid;
		private String name;
		private String taskid;
		private String type;
		private String url;

		public ButtonClickListener(String uid,String regid,String name,String taskid,String type,String url) {
			this.uid = uid;
			this.regid = regid;
			this.name = name;
			this.taskid = taskid;
			this.type = type;
			this.url = url;
		}

		@Override
		public void onClick(View arg0) {
			// pre, name, taskid and taskexecid go to both screens; the other extras depend on the
			// target.
			Intent intent = new Intent();
			intent.putExtra("pre", "MyTaskHasDoActivity");// 前一页标记
			intent.putExtra("name", name);
			intent.putExtra("taskid", taskid);
			intent.putExtra("taskexecid", taskexecid);// 任务执行id
			if(type.equals("detail")){
				intent.setClass(mContext, MyTaskHasDoDetailSelectActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("url", url);
				intent.putExtra("regid", regid);
			}else{
				// The rating screen gets uid and regid as long extras, so both must be decimal
				// numbers or parseLong throws NumberFormatException on the tap.
				intent.putExtra("uid", Long.parseLong(uid));
				intent.putExtra("regid", Long.parseLong(regid));
				intent.setClass(mContext, DoTaskCommentActivity.class);
			}
			((Activity) mContext).startActivityForResult(intent, 0);// 界面跳转
		}
		
	}

	/**
	 * Holds the row's looked-up views so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
        ImageView imageHeader;//头像
        TextView textName;//姓名
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        ImageView line;
        LinearLayout linearLayout1;
        Button btnDetail;//查看按钮
        TextView textDateA;//上班打卡时间
        TextView textDateZ;//下班打卡时间
        TextView textAPP;//下载次数
        TextView textLD;
        TextView textPD;
        TextView textLF;
        TextView textGZH;
        Button btnComm;//评论按钮
    }
}
