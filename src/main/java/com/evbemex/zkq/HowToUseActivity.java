/*
 * Shows a four-page intro ViewPager with a row of dots below it that marks the current page.
 * onCreate inflates the four pages from one layout, and MyAdapter fills each page's image,
 * background colour and two text lines by position when the pager asks for it. Each page change
 * rebuilds the dot row so that only the selected index uses the focused drawable. Tapping the back
 * image finishes the activity.
 */
package com.evbemex.zkq;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HowToUseActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * Holds one inflated page per index; the adapter both counts and serves pages from this list,
	 * so the page count equals its size.
	 */
	private List<View> views = new ArrayList<View>();
	private List<View> dots; // 引导切换的点
	RelativeLayout relativeLayout;
	private LinearLayout containerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_use);

		viewUtil.setViewLister(R.id.imageBack);
		viewPager = (ViewPager) findViewById(R.id.vp);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		containerView = (LinearLayout) this.findViewById(R.id.container_view);
		// 设置底部引导点
		dots = new LinkedList<View>();
		// The dot count is fixed at 4 here to match the four pages inflated below; onPageSelected
		// later rebuilds the dots using views.size().
		for (int i = 0; i < 4; i++) {
			View view = new View(this);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focused);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					15, 15); // 宽、高
			layoutParams.setMargins(5, 0, 5, 0); // 左、上、右、下
			containerView.addView(view, layoutParams);
			dots.add(view);
		}
		views = new ArrayList<View>();
		View view;

		// Each page is a separate inflation of the same layout, so the adapter can fill each one
		// differently.
		for (int i = 0; i < 4; i++) {
			view = this.getLayoutInflater().inflate(R.layout.list_item_guide1,
					null);
			views.add(view);
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// 遍历数组让当前选中图片下的小圆点设置颜色
		dots.clear();
		// The dots are removed and recreated rather than recoloured; for position 2, dots 0, 1 and
		// 3 become normal and dot 2 focused.
		containerView.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View view = new View(this);
			if (i == position) {
				view.setBackgroundResource(R.drawable.dot_focused);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					15, 15); // 宽、高
			layoutParams.setMargins(5, 0, 5, 0); // 左、上、右、下
			containerView.addView(view, layoutParams);
			dots.add(view);
		}
	}

	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are returned as their own key objects, so an identity check is enough.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in views and is added again if the pager returns
			// to that position.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:" + position);
			// 找到vp的不同样式的view
			View view = views.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.imageView1);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.linearLayout);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			Button begin = (Button) view.findViewById(R.id.begin);
			// The begin button is hidden on every page, including the last.
			switch (position) {
				case 0:
					img.setImageResource(R.drawable.g1);
					linearLayout.setBackgroundResource(R.color.g1);
					text1.setText("身边的赚钱任务");
					text2.setText("时间地点自己选\n抽个空把钱赚了");
					begin.setVisibility(View.INVISIBLE);
					break;
				case 1:
					img.setImageResource(R.drawable.g2);
					linearLayout.setBackgroundResource(R.color.g2);
					text1.setText("全程智能手机操作");
					text2.setText("所有任务操作都通过智能手机完成\n科学真实  成果透明  多劳多得");
					begin.setVisibility(View.INVISIBLE);
					break;
				case 2:
					img.setImageResource(R.drawable.g3);
					linearLayout.setBackgroundResource(R.color.g3);
					text1.setText("自我提升不断发展");
					text2.setText("线上的专业课程 线下的工作实践\n带领自己的团队  赚取更多的回报");
					begin.setVisibility(View.INVISIBLE);
					break;
				case 3:
					img.setImageResource(R.drawable.g4);
					linearLayout.setBackgroundResource(R.color.g4);
					begin.setVisibility(View.INVISIBLE);
					text1.setText("官方任务  真实可信");
					text2.setText("精选任务  回报丰厚\n结算灵活  安全快捷");
					break;
			}
			container.addView(view);
			// Returns the same view that was just added, making it its own key for
			// isViewFromObject.
			return views.get(position);
		}

	}

	// 得到相应的图片路径
	public String getFile(int count) {
		// count is zero-based and padded to two digits: 0 gives "/img01.png", 8 gives "/img09.png"
		// and 9 gives "/img10.png".
		return "/img"
				+ ((count + 1) >= 10 ? (count + 1) : ("0" + (count + 1))) + ".png";
	}

	@Override
	public void onClick(View v) {
		// Only the imageBack id is handled; clicks on any other id are ignored.
		switch (v.getId()) {
			case R.id.imageBack:
				finish();
				break;
		}
	}

}
