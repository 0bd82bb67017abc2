/*
 * Binds comment rows to recycled list rows; each row is a JSON object with name, content,
 * inputdate and avatarurl. getView inflates a row once and keeps its views in a ViewHolder
 * attached as the tag. On reuse, it fills the same views again from that row's JSON.
 */
package com.evbemex.zkq.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务评论列表适配器
 * */
public class CommentAdapter extends ZKQAdapter {

	public CommentAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list instead of calling size on null.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_comment, null);
			holder = new ViewHolder();
			holder.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
			holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json = list.get(position);
			holder.textName.setText(json.getString("name"));
			holder.textContent.setText(json.getString("content"));
			holder.textDate.setText(DataFormat.formatDate(json.getString("inputdate"), "yyyy-MM-dd HH:mm"));
			// The default header is set before any load, so a recycled row does not keep showing
			// the previous comment's avatar when this one has none.
			holder.imageHeader.setImageResource(R.drawable.default_header);
			String url = json.getString("avatarurl");
			// Skips empty values and the literal text "null", which JSONObject.getString returns
			// for a JSON null.
			if (url != null && !url.equals("") && !url.equals("null")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
						.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext, 40)))
						.build();
				ImageLoader.getInstance().displayImage(url, holder.imageHeader, options);
			}
		} catch (JSONException e) {
			// A missing key stops the filling at that field, so later views keep whatever the
			// recycled row showed.
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageHeader;
		TextView textName;
		TextView textContent;
		TextView textDate;
	}
}
