/*
 * Shows photo records (JSON objects with address, name, inputdate and picurl) as grid cells built
 * from list_item_pic_all. When type is anything other than "show", one extra cell that shows an
 * add-picture image is appended at the end. getCount and getView both read type to decide whether
 * that cell exists and where it sits. Each getView call inflates a new view and ignores
 * convertView.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PicGridAllAdapter extends ZKQAdapter {

	/**
	 * Prints only hour and minute, so a parsed time of 14 hours 5 minutes shows as 14:05.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");

	/**
	 * Parses inputdate values that use a literal T between date and time; input in any other shape
	 * throws ParseException below.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat(
	"yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Holds "show" for read-only mode, where no add cell is added; any other value, including the
	 * default empty string, adds it.
	 */
	public String type="";
	
	public PicGridAllAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 1, instead of the id lookup in ZKQAdapter.
		return 1;
	}

	@Override
	public int getCount() {
		if(type.equals("show")){
			return  list!=null&&list.size()>0?list.size():0;
		}else{
			// The extra slot is the add cell, so an empty or null list still gives a count of 1
			// and shows only that cell.
			return list != null && list.size() > 0 ? list.size() + 1 : 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.list_item_pic_all,
				null);
		ViewHolder holder = new ViewHolder();
		holder.textAddress = (TextView) view.findViewById(R.id.textAddress);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.textTime = (TextView) view.findViewById(R.id.textTime);
		holder.textName = (TextView) view.findViewById(R.id.textName);
		view.setTag(holder);

		// getCount() - 1 is the last slot. With three records the count is 4, so position 3
		// becomes the add cell and positions 0 to 2 read list entries.
		if (position >= getCount() - 1&&!type.equals("show")) {
			holder.image.setImageResource(R.drawable.addpic);
			holder.textAddress.setText("");
			holder.textTime.setText("");
		} else {
			try {
				JSONObject jso = list.get(position);
				holder.textAddress.setText(jso.getString("address"));
				holder.textName.setText(jso.getString("name"));

				String strdate = jso.getString("inputdate");
				// If parsing fails, the time text keeps its layout default while the other fields
				// still show.
				try {
					Date date = format2.parse(strdate);
					holder.textTime.setText(format1.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String imgUrl = jso.getString("picurl");
				// If picurl is empty, no image is loaded and the ImageView keeps whatever the
				// layout gives it.
				if (imgUrl != null && !imgUrl.equals("")) {
					// The images are cached in memory and on disk, and corners are rounded by 4dp
					// converted to pixels.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(
									new RoundedBitmapDisplayer(DisplayUtil
											.dip2px(mContext
													.getApplicationContext(),
													4))).build();

					ImageLoader.getInstance().displayImage(imgUrl, holder.image,
							options);
				}
				
			} catch (JSONException e) {
				// A missing key stops filling the cell at that point. For example, a record
				// without picurl still shows address, name and time but no image.
				e.printStackTrace();
			}
		}

		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView textTime, textAddress, textName;

	}
}
