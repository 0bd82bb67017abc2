/*
 * Lists JSON rows as ratable entries and submits the chosen star count for one row. Star taps
 * write a pending score into the row's "tempevaluate" key and redraw. The button, when that score
 * differs from "evaluate", runs a background submission through the DAO, which copies the pending
 * score into "evaluate" on success and then messages the main-thread handler. The handler closes
 * the loading dialog, shows the server message on failure and redraws from the same JSON objects.
 * The public uid field must be set before any submission, since it is sent with the request.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.R;
import com.evbemex.zkq.dao.DoTaskCommentDAO;
import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskCommentAdapter extends ZKQAdapter {
	
	/**
	 * Performs the network call, and is used only from the worker thread started in
	 * runSetEvaluate.
	 */
	private DoTaskCommentDAO dao = new DoTaskCommentDAO();

	/**
	 * Raw server reply, written by the worker thread before it posts its message and read by the
	 * handler afterwards. A second submission cannot overwrite it in between, because
	 * runSetEvaluate starts only while the dialog is not showing, and the handler parses the reply
	 * in the same step that dismisses the dialog.
	 */
	private String resString;
	/**
	 * Shown for the length of one submission; its visibility also serves as the guard against
	 * starting a second one.
	 */
	private LoadingDialog loading;
	public String uid;
	
	public DoTaskCommentAdapter(Context context) {
		super(context);
		loading = LoadingDialog.createDialog(context);
	}

	/**
	 * Bound to the looper of the thread that builds the adapter, so the toast and refresh run
	 * there. arg1 value 1 is the only case, and it is sent after every submission, whether the
	 * reply succeeded or a JSONException was thrown.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
				case 1://提交评价
					loading.dismiss();
					try {
						// A reply without a "success" key throws, which skips the toast but still
						// reaches the refresh below.
						JSONObject jsonres = JSONHelper.JSONTokener(resString);
						boolean success = jsonres.getBoolean("success");
						if(!success){
							String message = jsonres.getString("message");
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();//数据改变通知方法调用
					break;
			}
		}
	};
	
	/**
	 * Each clicked view gets its own listener, but all of them hold the row's JSON object, so taps
	 * change the same object that getView reads.
	 */
	public class ClickLister implements View.OnClickListener{
		private JSONObject json;
		
		public ClickLister(JSONObject json) {
			this.json = json;
		}
		
		@Override
		public void onClick(View arg0) {
			// Taps act only while the row has no stored rating. A missing "evaluate" key also
			// leaves this at 0, so that row stays editable.
			int starTemp = 0;
			try {
				starTemp = json.getInt("evaluate");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			if(starTemp == 0){
				int i = 0;
				// Star ids map to scores 1 to 5. For example, tapping star3 stores tempevaluate 3
				// and redraws with three stars set to star2.
				switch(arg0.getId()){
				case R.id.star1: i=1;break;
				case R.id.star2: i=2;break;
				case R.id.star3: i=3;break;
				case R.id.star4: i=4;break;
				case R.id.star5: i=5;break;
				// Since evaluate is 0 here, a submission starts only once a star has been chosen,
				// that is, once tempevaluate is not 0. The button leaves i at 0, so it causes no
				// redraw of its own.
				case R.id.btn:
					try {
						int star = json.getInt("evaluate");
						int tempStar = json.getInt("tempevaluate");
						if(star != tempStar){
							runSetEvaluate();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				}
				if(i > 0){
					try {
						json.put("tempevaluate", i);
						DoTaskCommentAdapter.this.notifyDataSetChanged();//数据改变通知方法调用
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Shows the dialog on the main thread first, then does the blocking DAO call off it. If
		 * the dialog is already up, the tap is dropped.
		 */
		public void runSetEvaluate(){
			if(!loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						try {
							// Sends the pending score as a string. A missing execid or
							// tempevaluate key throws before the call, and the catch below still
							// posts the message so the dialog is dismissed.
							resString = dao.setEvaluate(uid, json.getString("execid"), json.getString("tempevaluate"));
							boolean success = JSONHelper.JSONTokener(resString).getBoolean("success");
							if(success){
								// Only a successful reply promotes the pending score, so the next
								// redraw shows the button as 修改 and hidden.
								json.put("evaluate", json.getInt("tempevaluate"));
							}
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					};
				}.start();
			}
			
		}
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
		
		// Inflates a new row on every call and ignores convertView. Stars not covered by the
		// switch below therefore keep the layout's own image, and no view state carries over from
		// another row.
		convertView = inflater.inflate(R.layout.list_item_dotask_comment, null);
		View view = convertView;
        ViewHolder holder = new ViewHolder();
        
        holder.header = (ImageView)view.findViewById(R.id.imageHeader);
        holder.textName = (TextView)view.findViewById(R.id.textName);
        holder.star1 = (ImageView)view.findViewById(R.id.star1);
        holder.star2 = (ImageView)view.findViewById(R.id.star2);
        holder.star3 = (ImageView)view.findViewById(R.id.star3);
        holder.star4 = (ImageView)view.findViewById(R.id.star4);
        holder.star5 = (ImageView)view.findViewById(R.id.star5);
        holder.btn = (Button)view.findViewById(R.id.btn);
        
		JSONObject json = list.get(position);
		String imgUrl = null;
		
		try {
			imgUrl = json.getString("avatar");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The avatar is loaded only for a non-empty URL and is clipped with a corner radius of 50
		// dp converted to pixels.
		if(imgUrl != null && !imgUrl.equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			 .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			 .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 50)))
			 .build();
			ImageLoader.getInstance().displayImage(imgUrl, holder.header, options);
		}
		
		try {
			holder.textName.setText(json.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			int star = json.getInt("evaluate");
			int tempStar = json.getInt("tempevaluate");
			// Button text depends on whether a rating is stored, and the background on whether the
			// pending score differs from it. A row with a stored rating hides the button. For
			// example, evaluate 0 and tempevaluate 4 gives 提交 on btn_login.
			if(star == 0){
				holder.btn.setText("提交");
				if(star == tempStar){
					holder.btn.setBackgroundResource(R.drawable.btn_gray);
				}else{
					holder.btn.setBackgroundResource(R.drawable.btn_login);
				}
			}else{
				holder.btn.setText("修改");
				if(star == tempStar){
					holder.btn.setBackgroundResource(R.drawable.btn_gray);
				}else{
					holder.btn.setBackgroundResource(R.drawable.btn_login);
				}
				holder.btn.setVisibility(View.INVISIBLE);
			}
			// Sets stars 1 through tempevaluate to star2. Values outside 1 to 5, including 0,
			// leave all five as inflated.
			switch(tempStar){
			case 1:
				holder.star1.setImageResource(R.drawable.star2);
				break;
			case 2:
				holder.star1.setImageResource(R.drawable.star2);
				holder.star2.setImageResource(R.drawable.star2);
				break;
			case 3:
				holder.star1.setImageResource(R.drawable.star2);
				holder.star2.setImageResource(R.drawable.star2);
				holder.star3.setImageResource(R.drawable.star2);
				break;
			case 4:
				holder.star1.setImageResource(R.drawable.star2);
				holder.star2.setImageResource(R.drawable.star2);
				holder.star3.setImageResource(R.drawable.star2);
				holder.star4.setImageResource(R.drawable.star2);
				break;
			case 5:
				holder.star1.setImageResource(R.drawable.star2);
				holder.star2.setImageResource(R.drawable.star2);
				holder.star3.setImageResource(R.drawable.star2);
				holder.star4.setImageResource(R.drawable.star2);
				holder.star5.setImageResource(R.drawable.star2);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // All six listeners share the row's JSON object, so a star tap and a later button tap see
        // the same pending score.
        holder.star1.setOnClickListener(new ClickLister(json));
        holder.star2.setOnClickListener(new ClickLister(json));
        holder.star3.setOnClickListener(new ClickLister(json));
        holder.star4.setOnClickListener(new ClickLister(json));
        holder.star5.setOnClickListener(new ClickLister(json));
        holder.btn.setOnClickListener(new ClickLister(json));
		
		return view;
	}
	
	private class ViewHolder {
        public ImageView header;
        public TextView textName;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public Button btn;
    }

}
