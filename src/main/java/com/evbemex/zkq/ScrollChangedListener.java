/*
 * Callback for a scroll-position change, carrying the new and previous offsets.
 */
package com.evbemex.zkq;

public interface ScrollChangedListener {
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
