/*
 * A RelativeLayout created from XML attributes that adds no behavior of its own beyond the base
 * class.
 */
package com.evbemex.zkq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 页面根布局
 * */
public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
