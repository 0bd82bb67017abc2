/*
 * Lists team members with avatar, name and QR-code index, and lets the user link a code to a
 * member or remove the link. A qrcodeindex of "0" means no link: the row shows an input box and a
 * link button. Any other value shows the number and a cancel button. A click shows the loading
 * dialog and runs a DoTaskRelQRCodeDao call on a worker thread. On success the worker updates
 * qrcodeindex in the row's JSON. It then posts arg1 1 (link) or 2 (cancel) to handler, which shows
 * a toast from the shared resString and redraws the list.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.R;
import com.evbemex.zkq.dao.DoTaskRelQRCodeDao;
import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class RelQRCodeAdapter extends ZKQAdapter {
	/**
	 * Must be set before any click, because both are passed to every dispatch and cancel call.
	 */
	public String uid ,regid;
	/**
	 * Written by the worker thread and read by handler after the message arrives; it carries the
	 * server response between them.
	 */
	private String resString;
	/**
	 * Created once in the constructor and shared by every row, so only one request can run at a
	 * time.
	 */
	protected LoadingDialog loading;
	private DoTaskRelQRCodeDao dao = new DoTaskRelQRCodeDao();
	
	public RelQRCodeAdapter(Context mContext) {
		super(mContext);
		loading=LoadingDialog.createDialog(mContext);
	}
	@Override
	public int getCount() {
		// Returns 0 for an empty list instead of the base class's 1, so no placeholder row is
		// drawn.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.list_item_team_qrcode, null);
		ViewHolder holder = new ViewHolder();
		
		holder.header = (ImageView) view.findViewById(R.id.header);
		holder.textName = (TextView) view.findViewById(R.id.textName);
		holder.btn = (Button) view.findViewById(R.id.button1);
		holder.textCode = (TextView) view.findViewById(R.id.textCode);
		holder.editCode = (EditText) view.findViewById(R.id.editCode);
		
		final JSONObject json = list.get(position);
		
		try {
			holder.editCode.setText(json.getString("content"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			holder.textName.setText(json.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String avatar = json.getString("avatar");
			// Avatars are rounded by 30dp converted to pixels and cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(
					new RoundedBitmapDisplayer(DisplayUtil
							.dip2px(mContext
									.getApplicationContext(),
									30))).build();

	        ImageLoader.getInstance().displayImage(avatar, holder.header,
					options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String qrnum = json.getString("qrcodeindex");
			// Both branches set the input box to "", so the content value written above does not
			// stay visible.
			if(!qrnum.equals("0")){
				holder.textCode.setText(qrnum);
				holder.editCode.setText("");
				holder.textCode.setVisibility(View.VISIBLE);
				holder.editCode.setVisibility(View.INVISIBLE);
				holder.btn.setText("取消关联");
				holder.btn.setTextColor(mContext.getResources().getColor(R.color.text_blue));
				holder.btn.setBackgroundResource(R.drawable.btn_qr_num_6);
			}else{
				holder.editCode.setText("");
				holder.editCode.setVisibility(View.VISIBLE);
				holder.textCode.setVisibility(View.INVISIBLE);
				holder.btn.setText("关联二维码");
				holder.btn.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.btn.setBackgroundResource(R.drawable.btn_login);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// All three watcher callbacks are empty; the typed code is read only when the button is
		// clicked.
		holder.editCode.addTextChangedListener(new MyTextWatcher(json));
		
		holder.btn.setOnClickListener(new ButtonListiner(json,holder.editCode));

		return view;
	}
	private class ButtonListiner implements View.OnClickListener {
		private JSONObject json;
        private EditText editCode;
		public ButtonListiner(JSONObject json,EditText editCode) {
			this.json = json;
			this.editCode=editCode;
		}

		@Override
		public void onClick(View arg0) {
			// Reads the box at click time. The worker reads it again when it sends the link
			// request.
			String index = editCode.getText().toString();
			try {
				// Only linking needs an entered number; cancelling uses the stored qrcodeindex
				// instead.
				if(json.getString("qrcodeindex").equals("0")&&index.equals("")){
					Toast.makeText(mContext, "请输入编号", Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// A click while the dialog is showing does nothing, so a second request cannot start
			// for any row until handler dismisses it.
			if(!loading.isShowing()){
				loading.show();
			new Thread() {
				public void run() {
					try {
						// The branch follows the row's current value, which a previous successful
						// request may have changed. This is why one button alternates between link
						// and cancel.
						if(json.getString("qrcodeindex").equals("0")){
							resString = dao.dispatchQrcode(uid, json.getString("uid"), regid, editCode.getText().toString());
							// If the response has no boolean success field, this throws and
							// control goes to the catch below.
							boolean success = JSONHelper.JSONTokener(resString).getBoolean("success");
							if(success){
								// Updating the shared row object is what lets the redraw after the
								// message show the linked state.
								json.put("qrcodeindex", editCode.getText().toString());
							}
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}else{
							resString = dao.cancelQrcode(uid, json.getString("uid"), regid, json.getString("qrcodeindex"));
							boolean success = JSONHelper.JSONTokener(resString).getBoolean("success");
							if(success){
								json.put("qrcodeindex", "0");
							}
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					} catch(JSONException e){
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						// A message is still sent on failure so the dialog gets dismissed. arg1 is
						// chosen again from the current value, so a failed link gives 1 and a
						// failed cancel gives 2.
						msg.arg1 = json.optString("qrcodeindex").equals("0") ? 1 : 2;
						msg.sendToTarget();
					}
				};
			}.start();
			}
		}
	}

	/**
	 * A Handler built with no Looper is bound to the thread that creates the adapter. Its
	 * handleMessage therefore runs on that thread, where the dialog and toasts can be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(mContext, "关联成功", Toast.LENGTH_SHORT).show();
					} else {
						// On failure the server's own message text is shown in the toast.
						String message = json.getString("message");
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// The inherited notify also moves any staged rows from temp into list and
				// increments index.
				notifyDataSetChanged();
				break;
			case 2:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
					} else {
						String message = json.getString("message");
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	private class MyTextWatcher implements TextWatcher{
		private JSONObject json ;

		public MyTextWatcher(JSONObject json) {
			this.json = json;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
	}

	private class ViewHolder {
		ImageView header;
		TextView textName,textCode;
		Button btn;
		EditText editCode;
	}

}
