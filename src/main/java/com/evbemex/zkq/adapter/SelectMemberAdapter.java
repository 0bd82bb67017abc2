/*
 * Shows members with avatar, name and a selection box image (kuang1 when selected, kuang0 when
 * not) taken from each JSON object's isSelect flag. checkAll reports whether every member in the
 * list is selected. This adapter only reads the selection; it never changes it.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.evbemex.zkq.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMemberAdapter extends ZKQAdapter {
	public SelectMemberAdapter(Context mContext) {
		super(mContext);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 1, instead of the id lookup in ZKQAdapter.
		return 1;
	}
	
	/**
	 * An empty list returns true because the loop never runs. The loop stops at the first
	 * unselected member. A member with a missing or non-boolean isSelect makes the result false,
	 * but the loop keeps checking later members.
	 */
	public boolean checkAll(){
		boolean isall=true;
		for (JSONObject object : list) {
			try {
				boolean isSelect = object.getBoolean("isSelect");
				if(!isSelect)
				{
					isall=false;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isall=false;
			}
		}
		return isall;
	}

	@Override
	public int getCount() {
		return list!=null&&list.size()>0?list.size():0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = inflater.inflate(
				R.layout.list_item_select_member,
				null);
		ViewHolder holder = new ViewHolder();
		holder.imageHeader = (ImageView) view.findViewById(R.id.header);
		holder.checkbtn= (ImageView) view.findViewById(R.id.checkbtn);
		holder.textName = (TextView) view.findViewById(R.id.textName);
		view.setTag(holder);
		try {
			JSONObject json = list.get(position);
			holder.textName.setText(json.getString("name"));
			// The unchecked image is set first, so if a later key is missing the box stays
			// unchecked rather than blank.
			holder.checkbtn.setImageResource(R.drawable.kuang0);
			String imgUrl = json.getString("avatar");
			// An empty avatar shows the default_header image instead of loading a URL.
			if (imgUrl != null && !imgUrl.equals("")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.displayer(
								new RoundedBitmapDisplayer(DisplayUtil
										.dip2px(mContext
												.getApplicationContext(),
												30))).build();

				ImageLoader.getInstance().displayImage(imgUrl,
						holder.imageHeader, options);
			} else {
				holder.imageHeader
						.setImageResource(R.drawable.default_header);
			}
			// org.json's getBoolean also accepts the strings "true" and "false", so either form
			// drives the box image.
			boolean isSelect = json.getBoolean("isSelect");
			if(isSelect){
				holder.checkbtn.setImageResource(R.drawable.kuang1);
			}else{
				holder.checkbtn.setImageResource(R.drawable.kuang0);
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
		return view;
	}
	
	private class ViewHolder {
		ImageView imageHeader,checkbtn;
		TextView textName;
	}
}
