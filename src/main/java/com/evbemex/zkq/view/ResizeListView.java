package com.evbemex.zkq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表
 * */
public class ResizeListView extends ListView {

	public ResizeListView(Context context) {
		super(context);
	}

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
