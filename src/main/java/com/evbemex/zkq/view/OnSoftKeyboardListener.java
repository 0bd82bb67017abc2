package com.evbemex.zkq.view;

/**
 * Callback pair for reporting that the soft keyboard was shown or hidden.
 */
public interface OnSoftKeyboardListener {
    void onShown();
    void onHidden();
}
