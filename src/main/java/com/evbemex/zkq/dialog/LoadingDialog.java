/*
 * Builds a dialog with no title and a transparent background that shows the dialog_loading layout
 * and ignores touches outside it.
 */
package com.evbemex.zkq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evbemex.zkq.R;

/**
 * 加载中对话框
 * */
public class LoadingDialog extends Dialog {

	private LoadingDialog(Context context) {
		super(context);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		// Window features must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
