// Stand-in for com.lee.pullrefresh.ui.PullToRefreshListView (pull-to-refresh library, not in any
// registry): a ListView that refreshes when pulled down and, with scroll loading on, loads more when
// scrolled to its end while it has more data.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private final TextView mFooter;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private boolean mPullLoading;

	public PullToRefreshListView(Context context) {
		super(context, new ListView(context));
		ListView listView = getRefreshableView();
		listView.setOnScrollListener(this);
		FrameLayout footer = new FrameLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		mFooter.setPadding(0, pad, 0, pad);
		footer.addView(mFooter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footer, null, false);
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		if (!mScrollLoadEnabled || mHasMoreData && !mPullLoading) {
			mFooter.setVisibility(View.GONE);
		} else {
			mFooter.setText(mPullLoading ? "正在加载..." : "没有更多数据了");
			mFooter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		return listView.getChildCount() == 0
				|| listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			Adapter adapter = view.getAdapter();
			boolean atEnd = adapter == null || view.getLastVisiblePosition() >= adapter.getCount() - 2;
			if (mScrollLoadEnabled && mHasMoreData && atEnd && !mPullLoading && !mPullRefreshing) {
				mPullLoading = true;
				updateFooter();
				if (mRefreshListener != null) {
					mRefreshListener.onPullUpToRefresh(this);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
