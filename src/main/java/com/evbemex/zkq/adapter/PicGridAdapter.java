/*
 * Backs a photo grid in which each record shows its picture from picurl with rounded corners, its
 * address, and the time of day parsed from inputdate. Unless type is "show", one extra trailing
 * cell is counted and drawn with the add-picture image, so an editable grid always ends in that
 * cell. In "show" mode a null or empty list gives no cells.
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

public class PicGridAdapter extends ZKQAdapter {
	public PicGridAdapter(Context context) {
		super(context);
	}

	/**
	 * Must stay non-null, since getCount and getView call equals on it; only "show" removes the
	 * trailing add cell.
	 */
	public String type = "";
	private SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public int getCount() {
		int count = 1;
		if (type.equals("show")) {
			if (list != null && list.size() > 0) {
				count = list.size();
			} else {
				count = 0;
			}
		} else {
			if (list != null && list.size() > 0) {
				// A null or empty list leaves count at 1, so a non-show grid still offers the add
				// cell alone.
				count = list.size() + 1;
			}
		}

		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated for every position and convertView is not reused, so no cell
		// carries over an earlier image or text.
		View view = inflater.inflate(R.layout.list_item_pic, null);
		ViewHolder holder = new ViewHolder();
		holder.textAddress = (TextView) view.findViewById(R.id.textAddress);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.textTime = (TextView) view.findViewById(R.id.textTime);
		view.setTag(holder);

		// With 3 records in a non-show grid, getCount is 4: positions 0 to 2 show photos and
		// position 3 is the add cell.
		if ((position >= getCount() - 1)&&!type.equals("show")) {
			holder.image.setImageResource(R.drawable.addpic);
			holder.textAddress.setText("");
			holder.textTime.setText("");
		} else {
			try {
				JSONObject jso = list.get(position);

				// Keys are read in the order address, inputdate, picurl; a missing key throws and
				// skips the later ones, so no image is loaded for that cell.
				holder.textAddress.setText(jso.getString("address"));

				String strdate = jso.getString("inputdate");
				Date date;
				try {
					date = format2.parse(strdate);
					holder.textTime.setText(format1.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String imgUrl = jso.getString("picurl");

				if (imgUrl != null && !imgUrl.equals("")) {

					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 4)))
							.build();
					ImageLoader.getInstance().displayImage(imgUrl, holder.image, options);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView textAddress;
		TextView textTime;
	}

}
