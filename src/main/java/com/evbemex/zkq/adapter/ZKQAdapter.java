/*
 * Base list adapter that keeps JSON rows in list and stages new rows in temp. addAll only adds to
 * temp. notifyDataSetChanged moves temp into list, clears temp and increments index, so new rows
 * appear only after a notify. It also provides the inflater, context, page size and no-data layout
 * id to subclasses.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evbemex.zkq.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZKQAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<JSONObject> list;
	protected List<JSONObject> temp;
	protected int noDataView;
	protected Context mContext;
	protected int index;
	public int pagesize;

	/**
	 * This constructor leaves every field unset, including list and temp, so addAll and
	 * notifyDataSetChanged would fail on a null list.
	 */
	public ZKQAdapter() {
	}

	public ZKQAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		list = new LinkedList<JSONObject>();
		temp = new LinkedList<JSONObject>();
		// The page counter starts at 1 and goes up by one on each notify.
		index = 1;
		pagesize = 20;
		noDataView = R.layout.list_item_nodata;
	}

	public List<JSONObject> getList() {
		return list;
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		// An empty list still counts as one row, but getView here returns null, so subclasses must
		// override getView or getCount.
		return list != null && list.size() > 0 ? list.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		long id=0;
		// Positions past the end of the list, and rows without a numeric id, give id 0.
		if(list.size()>position){
			JSONObject object = list.get(position);
			
			try {
				id=object.getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return id;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {//获取适配器渲染的视图
		return null;
	}

	public void addAll(List<JSONObject> temp) {
		// A null page is ignored. Rows are only staged here and are not visible until
		// notifyDataSetChanged runs.
		if (temp != null)
			this.temp.addAll(temp);
	}

	public boolean hasData() {
		return list != null && list.size() > 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every call increments index, even when temp is empty. For example, three notifies with
		// no new data move index from 1 to 4.
		list.addAll(temp);
		temp.clear();
		index++;
		super.notifyDataSetChanged();
	}
}
