/*
 * Shows one row per customer JSON record with name, sex and phone, plus an edit button; when there
 * is no data, the single fallback row uses a no-data image layout. Each button's listener keeps
 * its own row's values and record, and on click opens one of two customer-update activities for a
 * result, chosen by the public cusType, so cusType should be set before rows can be clicked.
 */
package com.evbemex.zkq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.DoTaskUpdateCustomer1Activity;
import com.evbemex.zkq.DoTaskUpdateCustomerActivity;
import com.evbemex.zkq.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCusomerAdapter extends ZKQAdapter {

	public MyCusomerAdapter(Context context) {
		super(context);
	}

	/**
	 * Only the value "2" routes the edit button to DoTaskUpdateCustomerActivity; null or any other
	 * value routes to DoTaskUpdateCustomer1Activity.
	 */
	public String cusType;
	
	@Override
	public int getCount() {
		// Starting at 1 makes a null or empty list still report one row, which pairs with the
		// no-data branch of getView.
		int count = 1;
		if (list != null && list.size() > 0) {
			count = list.size();
		}

		return count;
	}
	
	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (hasData()) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The no-data view is never given a tag here, so recycling it yields a null holder and
			// forces a fresh customer layout.
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_customer, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textSex = (TextView) convertView.findViewById(R.id.textSex);
				holder.textPhone = (TextView) convertView.findViewById(R.id.textPhone);
				holder.btnUpdate=(Button)convertView.findViewById(R.id.btnUpdate);
				convertView.setTag(holder);
			}

			JSONObject json = list.get(position);
			// Each field sits in its own try, so one missing key blanks only that view, and the button
			// of a record lacking a key opens nothing.
			try {
				holder.textName.setText(json.getString("username"));
			} catch (JSONException e1) {
				holder.textName.setText("");
				e1.printStackTrace();
			}
			try {
				// replace removes every "null" substring, so a sex whose text is "null" shows as
				// blank.
				holder.textSex.setText(json.getString("sex").replace("null", ""));
			} catch (JSONException e1) {
				holder.textSex.setText("");
				e1.printStackTrace();
			}
			try {
				holder.textPhone.setText(json.getString("phone"));
			} catch (JSONException e1) {
				holder.textPhone.setText("");
				e1.printStackTrace();
			}
			try {
				// All four keys must be present for a listener to be built; otherwise the listener
				// is cleared, so a recycled row does not keep the previous customer's action.
				holder.btnUpdate.setOnClickListener(new BtnOnClickListener(json.getString("id"),json.getString("username"),json.getString("phone"),json.getString("sex"),json));
			} catch (JSONException e) {
				holder.btnUpdate.setOnClickListener(null);
				e.printStackTrace();
			}
			
		} else {
			convertView = inflater.inflate(R.layout.list_item_find_task_nodata, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.imgContent);
			if (img != null) {
				img.setImageResource(R.drawable.list_nodata);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView textName;
		TextView textSex;
		TextView textPhone;
		Button btnUpdate;
	}
	
	private class BtnOnClickListener implements View.OnClickListener {
		private String id;
		private String username;
		private String phone;
		private String sex;
		private JSONObject json;
		
		public BtnOnClickListener(String id,String username,String phone,String sex,JSONObject json) {
			this.id = id;
			this.username=username;
			this.phone=phone;
			this.sex=sex;
			this.json=json;
		}

		@Override
		public void onClick(View v) {
			// mContext must be an Activity, because onClick casts it to start the update screen
			// with request code 1, which that Activity's onActivityResult then receives.
			Intent intent=new Intent();
			if(cusType!=null&&cusType.equals("2")) {
				intent.setClass(mContext, DoTaskUpdateCustomerActivity.class);
			} else {
				intent.setClass(mContext, DoTaskUpdateCustomer1Activity.class);
			}
			intent.putExtra("id", id);
			intent.putExtra("username", username);
			intent.putExtra("phone", phone);
			intent.putExtra("sex", sex);
			intent.putExtra("json", json.toString());
			((Activity)mContext).startActivityForResult(intent, 1);
		}
	}
}
