/*
 * Shows answer options as checkboxes. Its data comes from its own list1 of Option objects, not
 * from the inherited JSON list. Each box starts checked when the option's correct is 1, and
 * toggling it writes 1 or 0 back to that same Option.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evbemex.zkq.R;
import com.evbemex.zkq.entity.Option;

import java.util.LinkedList;
import java.util.List;

public class QuestionAdapter extends ZKQAdapter {
	/**
	 * Read by getCount and getView. Callers fill this list directly, not through addAll.
	 */
	public List<Option> list1 = new LinkedList<Option>(); 
	public QuestionAdapter(Context mContext) {
		super(mContext);
	}
	@Override
	public int getCount() {
		return list1.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The base override still moves temp into the JSON list and increments index, even though
		// this adapter renders list1.
		super.notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.list_item_question, null);
		ViewHolder holder = new ViewHolder();
		
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		
		view.setTag(holder);
		
		Option o = list1.get(position);
		
		holder.checkBox.setText(o.Title);
		
		// The checked state is set before the listener is attached at the next step, so this
		// initial state is not written back to the Option.
		if(o.correct==1){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}

		holder.checkBox.setOnCheckedChangeListener(new MyListener(o));

		return view;
	}
	
	/**
	 * Holds the Option from list1 itself, so a toggle changes the data that later getView calls
	 * read.
	 */
	private class MyListener implements CompoundButton.OnCheckedChangeListener{
		
		private Option o;
		
		public MyListener(Option o){
			this.o=o;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				o.correct=1;
			}else{
				o.correct=0;
			}
		}
		
	}

	private class ViewHolder {
		CheckBox checkBox;
	}
}
