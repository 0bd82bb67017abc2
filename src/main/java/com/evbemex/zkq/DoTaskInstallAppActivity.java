/*
 * Shows a task's detail and lets the user step through its QR code images as pages. onCreate reads
 * the task extras, fills the header and calls runDotask, which fetches the detail on a worker
 * thread into strDetial and posts arg1 == 1 to handler. On the main thread, handler parses that
 * reply, keeps the qrcodelist array in imgJson, inflates one page view per entry into views and
 * only then sets the adapter. MyAdapter reads views and imgJson by position. The arrow buttons and
 * onPageSelected share currentPage, so clicks and swipes stay in step.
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

public class DoTaskInstallAppActivity  extends BaseActivity  implements ViewPager.OnPageChangeListener{
	
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private List<View> views = new ArrayList<View>();
	private LinearLayout container;
	private MyAdapter adapter;
	private int currentPage;
	 private String taskid;
	 private String name;
	 private String url;
	 private String type;
	 private String strDetial;
	 private DoTaskDAO dao;
	 private JSONArray  imgJson;
	 /**
	  * Created on the thread that builds the activity, so handleMessage runs on the main thread
	  * and may touch views; the worker in runDotask only writes strDetial and posts a message.
	  */
	 public Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:// 初始加载
					loading.dismiss();
					try {
						JSONObject  jsonObject = JSONHelper.JSONTokener(strDetial);
						viewUtil.setTextView(R.id.textAtten, jsonObject.getString("fetch"));
						viewUtil.setTextView(R.id.textAim,jsonObject.getString("goal"));
						 imgJson = jsonObject.getJSONArray("qrcodelist");
						 adapter = new MyAdapter();
						viewPager.setOnPageChangeListener(DoTaskInstallAppActivity.this);
						// One view per qrcodelist entry. views must be filled before setAdapter,
						// since getCount reads views.size(). On a JSONException only the toast
						// shows and no adapter is set, so the pager stays empty.
						for (int i = 0; i < imgJson.length(); i++) {
							View view = inflater.inflate(R.layout.list_item_qrcode,null);
							views.add(view);
						}
						viewPager.setAdapter(adapter);
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}

		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_install_app);
		currentPage = 0;
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.imageView1);
		inflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		container = (LinearLayout) findViewById(R.id.container);
		views = new ArrayList<View>();
		// Keeps up to two pages on each side of the current one instantiated.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(10);
		// Touches on the surrounding container are passed to the pager, so a swipe that starts
		// outside the pager's own bounds still turns pages.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		 name = intent.getStringExtra("name");
		  url = intent.getStringExtra("url");
		  type = intent.getStringExtra("type");
		  mapPut("taskid", taskid);
		  mapPut("name", name);
		  mapPut("url", url);
		  viewUtil.loadImageViewByUrlForCircle(R.id.imageIcon, url, 4, R.drawable.default_task);
		  viewUtil.setTextView(R.id.textTaskName, name);
		  dao = new DoTaskDAO();
		  runDotask();
	}
	public void runDotask(){
		// The loading check keeps a second request from starting while one is running; with no
		// network only a toast shows and nothing is fetched.
		if (isNetworkConnected()) {
			if (!loading.isShowing ()) {
				loading.show();
				new Thread() {
					public void run() {
						// Runs off the main thread; the reply is handed over through strDetial,
						// and the message tells handler to parse it.
						strDetial = dao.dotassk(getCurrentUser().getId(), taskid,"0", type);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
	    }else{
	    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	    }
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imageView1:
			Intent intent = new Intent();
			intent.setClass(DoTaskInstallAppActivity.this, DoTaskPicActivity.class);
			intent.putExtra("taskid", taskid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Pages are the prebuilt views in views, reused rather than inflated per call; the view added
	 * in instantiateItem is the one returned, so the identity check in isViewFromObject matches
	 * and destroyItem only detaches it.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			System.out.println("pos:" + position);
			View view = views.get(position);
			// The first page hides the left arrow, the last page hides the right arrow, and middle
			// pages show both. With three pages, page 0 shows right only, page 1 shows both and
			// page 2 shows left only. A single page takes this first branch and hides both arrows.
			if (position == 0) {
				ImageView imgLeft = (ImageView) view.findViewById(R.id.imageLeft);
				imgLeft.setVisibility(View.INVISIBLE);
				ImageView imgRight = (ImageView) view.findViewById(R.id.imageRight);
				if (views.size() > 1) {
					imgRight.setVisibility(View.VISIBLE);
					imgRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Moves one page forward; onPageSelected then writes the same index
							// back into currentPage.
							currentPage++;
							viewPager.setCurrentItem(currentPage);
						}
					});
				} else {
					imgRight.setVisibility(View.INVISIBLE);
				}
			} else if (position == views.size() - 1) {
				ImageView imgRight = (ImageView) view.findViewById(R.id.imageRight);
				imgRight.setVisibility(View.INVISIBLE);
				ImageView imgLeft = (ImageView) view.findViewById(R.id.imageLeft);
				imgLeft.setVisibility(View.VISIBLE);
				imgLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						currentPage--;
						viewPager.setCurrentItem(currentPage);
					}
				});
			} else {
				ImageView imgLeft = (ImageView) view.findViewById(R.id.imageLeft);
				imgLeft.setVisibility(View.VISIBLE);
				imgLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						currentPage--;
						viewPager.setCurrentItem(currentPage);
					}
				});
				ImageView imgRight = (ImageView) view.findViewById(R.id.imageRight);
				imgRight.setVisibility(View.VISIBLE);
				imgRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						currentPage++;
						viewPager.setCurrentItem(currentPage);
					}
				});
			}
			
			try {
				// A missing type or qrcodeurl key is only logged; the url then stays empty and the
				// image load below is skipped.
				String strTypeTitle = imgJson.getJSONObject(position).getString("type");
				TextView textTitle = (TextView) view.findViewById(R.id.testType);
				textTitle.setText(strTypeTitle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ImageView img = (ImageView) view.findViewById(R.id.imageView3);
	        String strPicUrl = "";
	        try {
				 strPicUrl = imgJson.getJSONObject(position).getString("qrcodeurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        if (strPicUrl != null &&!strPicUrl.equals("")) {
				 // Loaded images are cached in memory and on disk, and drawn with corners rounded
				 // by 4 dp converted to pixels.
				 DisplayImageOptions options = new DisplayImageOptions.Builder()
				    .cacheInMemory(true)
				    .cacheOnDisk(true)
				    .bitmapConfig(Bitmap.Config.ARGB_8888)
				    .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(getApplicationContext(), 4)))
				    .build();
				 ImageLoader.getInstance().displayImage(strPicUrl, img, options);
			}
			container.addView(view);
			return views.get(position);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// keep the arrow buttons in step with swipes
		currentPage = arg0;
	}

}
