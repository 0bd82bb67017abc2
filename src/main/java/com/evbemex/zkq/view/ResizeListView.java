/*
 * A ListView created from XML attributes that adds nothing beyond the base class.
 */
package com.evbemex.zkq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表
 * */
public class ResizeListView extends ListView {

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
