/*
 * Lists cities grouped by the alpha key of each JSONObject and shows a letter header above the
 * first city of each run. The constructor and notifyDataSetChanged run the same scan to build
 * alphaIndexer and sections. Callers must therefore change the list and then call
 * notifyDataSetChanged to keep those indexes in step. getView repeats the comparison for each row
 * to decide whether its header is visible.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbemex.zkq.R;

import java.util.HashMap;

import org.json.JSONException;

public class CitySelectAdapter extends ZKQAdapter {
	
	/**
	 * Maps each letter to the list position where its run begins; a letter that appears in two
	 * separate runs keeps the later start.
	 */
	public HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Has the same length as the list, and only run-starting positions hold a letter; for example,
	 * alphas A, A, B give A, null, B.
	 */
	public String[] sections;//存放存在的汉语拼音首字母

	public CitySelectAdapter(Context mContext) {
		super(mContext);
		alphaIndexer = new HashMap<String, Integer>();
		// list.size() is called here directly, so list must already be non-null when this
		// constructor runs.
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				String currentStr = list.get(i).getString("alpha");
				// The first row is compared with a single space, so it starts a run unless its own
				// alpha is a space.
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			} catch (JSONException e) {
				// A row without an alpha key is skipped, so its slot in sections stays null.
				e.printStackTrace();
			}
		}
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// New objects replace the old ones, so any reference held to the previous map or array
		// keeps the old positions.
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				String currentStr = list.get(i).getString("alpha");
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_city, null);

			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.name.setText(list.get(position).getString("name"));
			String currentStr = list.get(position).getString("alpha");
			String previewStr = (position - 1) >= 0 ? list.get(position - 1).getString("alpha") : " ";
			// This uses the same rule as the index scan; GONE rather than INVISIBLE keeps rows
			// inside a run from reserving header space.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
