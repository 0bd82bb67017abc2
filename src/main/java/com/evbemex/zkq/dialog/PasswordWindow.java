/*
 * Builds a full-screen popup for a six-character password: a hidden EditText drives six boxes, and
 * filling them hands the text to the callback. The window also offers see-other and cancel
 * buttons, and every way it closes ends in the callback's dismiss.
 */
package com.evbemex.zkq.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbemex.zkq.R;

/**
 * 任务密码输入窗口:六个密码框,输满6位即回调passWordHasSet
 * */
public class PasswordWindow {

	private static final int[] BOX_IDS = { R.id.box1, R.id.box2, R.id.box3,
			R.id.box4, R.id.box5, R.id.box6 };

	public static PopupWindow creatPasswordDialog(Context context,
			final PasswordWindowInterface passwordInterface) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_password, null);
		// The true flag makes the popup focusable, so the EditText can take keyboard input.
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		final TextView[] boxes = new TextView[BOX_IDS.length];
		for (int i = 0; i < BOX_IDS.length; i++) {
			boxes[i] = (TextView) view.findViewById(BOX_IDS[i]);
		}
		final EditText editPassword = (EditText) view.findViewById(R.id.editPassword);
		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < boxes.length; i++) {
					// Box i shows a dot when i is below the text length: with three characters,
					// boxes 0 to 2 show dots and boxes 3 to 5 are cleared.
					boxes[i].setText(i < s.length() ? "●" : "");
				}
				// 输满6位
				if (s.length() == 6) {
					// The text is copied before dismiss. This 6 and the six entries of BOX_IDS
					// must change together.
					String password = s.toString();
					pw.dismiss();
					passwordInterface.passWordHasSet(password);
				}
			}
		});
		editPassword.requestFocus();

		view.findViewById(R.id.seeOther).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				passwordInterface.seeOther();
			}
		});
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Runs on every close, including after a full password, seeOther and cancel, so the caller
		// gets dismiss in each case.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				passwordInterface.dismiss();
			}
		});
		return pw;
	}
}
