/*
 * Collects a withdrawal amount and pay type, then asks for a six-digit withdrawal password in a
 * custom dialog before posting the request. Pay type comes back from SelectPayTypeActivity through
 * onActivityResult into the textType view. initDialog chains the six one-digit boxes; filling the
 * last one builds moneypwd and calls runPostApplyCashInfo. That method checks the inputs, posts on
 * a worker thread, and signals the handler, which shows the server's outcome as a toast.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbemex.zkq.dao.WithdrawDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {
	WithdrawDAO dao;
	EditText editMoney;

	/**
	 * Filled by the worker thread in runPostApplyCashInfo and parsed on the main thread by the
	 * handler.
	 */
	String resString; // 服务器返回结果

	View viewDia; // 密碼輸入框base
	AlertDialog dialog; // 密碼輸入框
	/**
	 * Digits of the six boxes joined in order, rebuilt each time the sixth box is filled.
	 */
	String moneypwd; // 提现密码

	EditText password1;
	EditText password2;
	EditText password3;
	EditText password4;
	EditText password5;
	EditText password6;

	/**
	 * Dismisses loading, then toasts a fixed success text or the server's "message" field. A reply
	 * that fails to parse only logs the exception.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						String messge = json.getString("message");
						Toast.makeText(getApplicationContext(), messge, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		// The forgetPassword button sits inside the dialog and gets this same listener in
		// initDialog, so onClick also handles it.
		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.typeZfb);
		viewUtil.setViewLister(R.id.buttonSubmit);

		editMoney = (EditText) findViewById(R.id.editMoney);

		dao = new WithdrawDAO();
		initDialog();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.typeZfb:
			// Request code 1. onActivityResult writes the returned "payType" extra into textType,
			// where runPostApplyCashInfo reads it.
			startActivityForResult(new Intent(this, SelectPayTypeActivity.class), 1);
			break;
		case R.id.buttonSubmit:
			InputMethodManager imm1 = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(editMoney.getWindowToken(), 0);

			// 显示自定义对话框
			dialog.show();

			// 获得输入焦点
			password1.setText("");
			password2.setText("");
			password3.setText("");
			password4.setText("");
			password5.setText("");
			password6.setText("");
			password1.setFocusable(true);
			password1.requestFocus();
			// Asks for the soft keyboard on the dialog window and on the first box, so digits can
			// be typed at once.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(password1, 0);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			break;
		case R.id.forgetPassword:
			Intent intent = new Intent();
			intent.setClass(this, SetChargePasswordActivity.class);
			this.startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the password dialog once; each submit tap reuses it. Typing one character into a box
	 * moves focus to the next. Delete on a non-empty box clears it, while delete on an empty box
	 * steps focus back. Filling the sixth box closes the dialog and submits, so typing 1 through 6
	 * yields moneypwd "123456".
	 */
	public void initDialog() {
		AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		viewDia = LayoutInflater.from(this).inflate(R.layout.dialog_money_pw,
				null);
		password1 = (EditText) viewDia.findViewById(R.id.password1);
		password2 = (EditText) viewDia.findViewById(R.id.password2);
		password3 = (EditText) viewDia.findViewById(R.id.password3);
		password4 = (EditText) viewDia.findViewById(R.id.password4);
		password5 = (EditText) viewDia.findViewById(R.id.password5);
		password6 = (EditText) viewDia.findViewById(R.id.password6);
		Button button = (Button) viewDia.findViewById(R.id.forgetPassword);
		button.setOnClickListener(this);
		password1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly 1 advances focus, so clearing a box never moves focus
				// forward.
				if (password1.getText().length() == 1) {
					password2.setFocusable(true);
					password2.requestFocus();
				}
			}
		});
		// Returns true for every key but back, so no other key event reaches the box's own
		// handling; back still closes the dialog. Delete only clears box one, since there is no
		// earlier box.
		password1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					password1.setText("");
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		password2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (password2.getText().length() == 1) {
					password3.setFocusable(true);
					password3.requestFocus();
				}
			}
		});
		password2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// An empty box only moves focus back; the earlier box keeps its digit until a
					// second delete clears it.
					if (password2.getText().length() == 0) {
						password1.setFocusable(true);
						password1.requestFocus();
					} else {
						password2.setText("");
					}
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		password3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (password3.getText().length() == 1) {
					password4.setFocusable(true);
					password4.requestFocus();
				}
			}
		});
		password3.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (password3.getText().length() == 0) {
						password2.setFocusable(true);
						password2.requestFocus();
					} else {
						password3.setText("");
					}
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		password4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (password4.getText().length() == 1) {
					password5.setFocusable(true);
					password5.requestFocus();
				}
			}
		});
		password4.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (password4.getText().length() == 0) {
						password3.setFocusable(true);
						password3.requestFocus();
					} else {
						password4.setText("");
					}
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		password5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (password5.getText().length() == 1) {
					password6.setFocusable(true);
					password6.requestFocus();
				}
			}
		});
		password5.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (password5.getText().length() == 0) {
						password4.setFocusable(true);
						password4.requestFocus();
					} else {
						password5.setText("");
					}
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		password6.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Submission fires only on the sixth digit. The password is captured before the
				// inputs are checked, so a validation failure means reopening the dialog and
				// typing all six digits again.
				if (password6.getText().length() == 1) {
					dialog.dismiss();
					// The leading empty string makes the expression a string concatenation of the
					// six Editable texts.
					moneypwd = "" + password1.getText() + password2.getText()
							+ password3.getText() + password4.getText()
							+ password5.getText() + password6.getText();

					runPostApplyCashInfo();
				}

			}
		});
		password6.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (password6.getText().length() == 0) {
						password5.setFocusable(true);
						password5.requestFocus();
					} else {
						password6.setText("");
					}
				}
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});

		customDia.setView(viewDia);
		dialog = customDia.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Overwrites textType on any return from the pay-type screen, using the extra as
		// delivered.
		String payType = data.getStringExtra("payType");
		viewUtil.setTextView(R.id.textType, payType);
	}

	/**
	 * Runs only when the network is connected and the loading dialog is not showing. Missing
	 * inputs are reported together before any request is made.
	 */
	public void runPostApplyCashInfo() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				// 取款平台
				final String payType = viewUtil
						.getTextViewText(R.id.textType);
				// 取款金额
				final String applymoney = viewUtil
						.getEditViewText(R.id.editMoney);
				// 输入验证
				String suggest = "";
				// Messages are joined with line breaks, so with both fields empty the toast shows
				// two lines: pay type first, then amount.
				if (payType == null || payType.equals("")) {
					if (suggest.equals("")) {
						suggest += "请选择支付方式";
					} else {
						suggest += "\n请选择支付方式";
					}
				}
				if (applymoney == null || applymoney.equals("")) {
					if (suggest.equals("")) {
						suggest += "请输入取款金额";
					} else {
						suggest += "\n请输入取款金额";
					}
				}
				if (!suggest.equals("")) {
					Toast.makeText(getApplicationContext(), suggest, Toast.LENGTH_SHORT).show();
				} else {
					// 接口传值：支付宝为0，其他为1
					// 提现申请
					new Thread() {
						@Override
						public void run() {
							String type;
							// The selected label is compared exactly, so any other pay-type text
							// maps to "1".
							if (payType.equals("支付宝")) {
								type = "0";
							} else {
								type = "1";
							}
							// Sends user id, type code, the amount text as typed, and the
							// six-digit password. The reply lands in resString for the handler.
							resString = dao.postApplyCashInfo(getCurrentUser()
									.getId(), type, applymoney, moneypwd);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

}
