/*
 * Shows a task's header from intent extras, then fetches the task's details on a background thread
 * and pages through its QR codes. runDotask stores the raw response in strDetial and posts a
 * message. The handler, on the main thread, parses that response, fills the two labels, inflates
 * one page per qrcodelist entry and attaches MyAdapter. MyAdapter binds each page when it is
 * instantiated, setting its type label, QR image and left/right arrows. currentPage is shared
 * between the arrow clicks and onPageSelected, so swipes and taps both move from the page actually
 * shown.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskDAO;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private String taskid;
	private String name;
	private String url;
	private String type;
	private DoTaskDAO dao;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private LinearLayout container;
	/**
	 * One inflated page view per QR code, in the same order as imgJson; the adapter's page count
	 * and positions come from this list.
	 */
	private List<View> views = new ArrayList<>();
	private MyAdapter adapter;
	private JSONArray imgJson;
	/**
	 * Raw response written by the worker thread and read by the handler only after that thread's
	 * message arrives.
	 */
	private String strDetial;
	private int currentPage;	//当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_do_task);
		currentPage = 0;
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.imageView1);

		inflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		container = (LinearLayout) findViewById(R.id.container);
		views = new ArrayList<View>();
		// Keeps up to two pages on each side of the current one attached, so near neighbours are
		// not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(10);
		// Forward touches on the surrounding container to the pager
		container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the pager's own result, so drags that start on the surrounding layout
				// still scroll the pages.
				return viewPager.dispatchTouchEvent(event);
			}
		});
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		type = intent.getStringExtra("type");
		// type must be non-null here because equals is called on it; the first two listed values
		// get their own labels and any other value takes the last branch.
		if (type.equals("派单")){
			viewUtil.setTextView(R.id.type, "已派单");
			viewUtil.setTextView(R.id.labAim, "派单目标");
		}else if (type.equals("关注公众号")){
			viewUtil.setTextView(R.id.type, "已扫码");
			viewUtil.setTextView(R.id.labAim, "关注目标");
		}else {
			viewUtil.setTextView(R.id.type, "已扫码");
			viewUtil.setTextView(R.id.labAim, "下载目标");			
		}
		mapPut("taskid", taskid);
		mapPut("name", name);
		mapPut("url", url);
		viewUtil.loadImageViewByUrlForCircle(R.id.imageIcon, url, 4);
		viewUtil.setTextView(R.id.textTaskName, name);
		dao = new DoTaskDAO();
		runDotask();
	}


	public void runDotask() {

		if (isNetworkConnected()) {
			// Skips the request while the dialog is already showing, so a second call cannot start
			// a parallel fetch.
			if (loading.isShowing() == false) {
				loading.show();
				new Thread() {

					public void run() {
						// Runs off the main thread; the result reaches the UI only through this
						// field and the message sent below.
						strDetial = dao.dotassk(getCurrentUser().getId(), taskid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}

				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * update views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject;
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// A missing fetch, goal or qrcodelist key throws JSONException, which skips
					// the remaining steps, so no pages are built and no adapter is set.
					jsonObject = JSONHelper.JSONTokener(strDetial);
					viewUtil.setTextView(R.id.textAtten,
							jsonObject.getString("fetch"));
					viewUtil.setTextView(R.id.textAim,
							jsonObject.getString("goal"));
					imgJson = jsonObject.getJSONArray("qrcodelist");
					adapter = new MyAdapter();
					viewPager.setOnPageChangeListener(DoTaskActivity.this);
					View view = null;
					// Inflated with no parent because instantiateItem adds each view to the pager
					// itself.
					for (int i = 0; i < imgJson.length(); i++) {
						view = inflater.inflate(R.layout.list_item_qrcode,
								null);
						views.add(view);
					}
					viewPager.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imageView1:
			intent = new Intent();
			intent.setClass(DoTaskActivity.this, DoTaskPicActivity.class);
			intent.putExtra("taskid", taskid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}


	/**
	 * Serves the prebuilt views directly, so each view is its own page key and isViewFromObject
	 * compares identity.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			System.out.println("pos:" + position);
			View view = views.get(position);
			ImageView img;
			// Arrow visibility by position: with three pages, page 0 hides left and shows right,
			// page 2 hides right and shows left, and page 1 shows both. A single page takes this
			// first branch and hides both arrows.
			if (position == 0) {
				img = (ImageView) view.findViewById(R.id.imageLeft);
				img.setVisibility(View.INVISIBLE);
				img = (ImageView) view.findViewById(R.id.imageRight);
				if (views.size() > 1) {
					img.setVisibility(View.VISIBLE);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Steps from the shared index rather than from position, relying on
							// onPageSelected to have kept it in step with swipes.
							currentPage++;
							viewPager.setCurrentItem(currentPage);
						}
					});
				} else {
					img.setVisibility(View.INVISIBLE);
				}
			} else if (position == views.size() - 1) {
				img = (ImageView) view.findViewById(R.id.imageRight);
				img.setVisibility(View.INVISIBLE);
				img = (ImageView) view.findViewById(R.id.imageLeft);
				img.setVisibility(View.VISIBLE);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentPage--;
						viewPager.setCurrentItem(currentPage);
					}
				});
			} else {
				img = (ImageView) view.findViewById(R.id.imageLeft);
				img.setVisibility(View.VISIBLE);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentPage--;
						viewPager.setCurrentItem(currentPage);
					}
				});
				img = (ImageView) view.findViewById(R.id.imageRight);
				img.setVisibility(View.VISIBLE);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentPage++;
						viewPager.setCurrentItem(currentPage);
					}
				});
			}
			String str = "";
			try {
				str = imgJson.getJSONObject(position).getString("type");
				TextView text = (TextView) view.findViewById(R.id.testType);
				text.setText(str);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			img = (ImageView) view.findViewById(R.id.imageView3);
			str = "";
			try {
				// If qrcodeurl is absent, the exception leaves str empty, so the image below is
				// not loaded.
				str = imgJson.getJSONObject(position).getString("qrcodeurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (str == null || str.equals("")){
				
			}else{
				// Rounded corners of 4dp, converted to pixels for the screen density; loaded
				// images are cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(getApplicationContext(), 4f)))
				.build();	
				ImageLoader.getInstance().displayImage(str, img, options);
			}
			// The view must be attached here because destroyItem detaches it when the page leaves
			// the offscreen window.
			container.addView(view);
			return views.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the arrow buttons in step with pages reached by swiping.
		currentPage = position;
	}
}
