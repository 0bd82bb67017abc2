/*
 * Drives the earnings screens reached from the self tab against the seeded backend. It checks the
 * balance and record count, binds an Alipay account through the agreement check and the
 * money-password screen, and withdraws through the six-box password dialog. earnings() opens the
 * screen for every test, so each test starts from the seeded state. password() is called only
 * after a pay type and an amount are set, because the refusal test shows a submit without them is
 * turned down.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

/** Earnings from the self tab: records and balance, binding Alipay with a money password, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class EarningsJobsTest extends AppTest {

	static MyEarningsActivity earnings() throws Exception {
		return fromSelfTab(R.id.myEarning, MyEarningsActivity.class);
	}

	/**
	 * Counts through the list's adapter rather than its laid-out children, so rows are counted
	 * whether or not they fit on the screen.
	 */
	static int records(MyEarningsActivity earn) {
		return ((ListView) earn.findViewById(R.id.listEarings)).getAdapter().getCount();
	}

	@Test
	public void earningsShowRecordsAndBalance() throws Exception {
		MyEarningsActivity earn = earnings();
		// The seeded balance of 220; the withdrawal test expects 170元 after taking 50.
		assertEquals("220元", text(earn, R.id.textCashrecordValue));
		assertEquals(3, records(earn));
		assertTrue(earn.findViewById(R.id.buttonSubmit).isEnabled());
	}

	@Test
	public void bindAlipayWithTheAgreementAndAMoneyPassword() throws Exception {
		MyEarningsActivity earn = earnings();
		// The binding screen opens prefilled with the seeded account, which is the same number the
		// verification code is later read for.
		BoundZfbActivity bind = next(click(earn, R.id.boundCardType), BoundZfbActivity.class);
		loaded(bind);
		assertEquals("13800138000", text(bind, R.id.editNum));
		assertTrue(text(next(click(bind, R.id.useragree), AccountAgreeActivity.class), R.id.content).contains("提现"));
		type(bind, R.id.editNum, "liming@example.com");
		// The agreement box is still unchecked, so this first submit is refused with the agreement
		// toast.
		click(bind, R.id.submit);
		assertEquals("请同意账户服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) bind.findViewById(R.id.agree)).setChecked(true);
		click(bind, R.id.submit);
		loaded(bind);

		// A successful bind moves on to the money-password screen, where a verification code must
		// be fetched before submitting.
		SetChargePasswordActivity pw = next(bind, SetChargePasswordActivity.class);
		click(pw, R.id.getVerCode);
		loaded(pw);
		// At this point the repeat and code fields are still empty, yet the length message is the
		// one shown, so length is checked first: five digits fail it.
		type(pw, R.id.editPassword, "65432");
		click(pw, R.id.submit);
		assertEquals("密码不为6位", ShadowToast.getTextOfLatestToast());
		type(pw, R.id.editPassword, "654321");
		type(pw, R.id.editRePassword, "654321");
		// The code is read from the in-process backend for the number the binding screen showed,
		// so it matches what getVerCode sent.
		type(pw, R.id.editVerCode, BackendServer.lastCode("13800138000"));
		click(pw, R.id.submit);
		loaded(pw);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		back(bind, pw);
		back(earn, bind);
		loaded(earn);

		// A newly built pay-type screen reads the binding afresh; it now shows the bound account,
		// not the one seen before binding.
		SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class).setup().get();
		loaded(pay);
		assertEquals("李明   liming@example.com", text(pay, R.id.textAlipayNum));
	}

	/** Taps submit and types the six boxes of the money password dialog. */
	static void password(WithdrawActivity w, String pw) {
		// The submit opens the dialog whose six boxes are fields of the activity. pw needs at
		// least six characters, or substring throws.
		click(w, R.id.buttonSubmit);
		EditText[] boxes = { w.password1, w.password2, w.password3, w.password4, w.password5, w.password6 };
		// Box i gets pw's i-th character, e.g. "123456" puts 1 in password1 and 6 in password6;
		// callers tap nothing more before expecting the result toast.
		for (int i = 0; i < 6; i++) {
			boxes[i].setText(pw.substring(i, i + 1));
		}
	}

	@Test
	public void withdrawToAlipayChangesBalanceAndRecords() throws Exception {
		MyEarningsActivity earn = earnings();
		WithdrawActivity w = next(click(earn, R.id.buttonSubmit), WithdrawActivity.class);
		SelectPayTypeActivity pay = next(click(w, R.id.typeZfb), SelectPayTypeActivity.class);
		loaded(pay);
		// Before any binding, the pay-type screen shows the seed's own account.
		assertEquals("李明   13800138000", text(pay, R.id.textAlipayNum));
		click(pay, R.id.relAlipay);
		// Picking the Alipay row and leaving by the back image returns to the withdraw screen with
		// 支付宝 as its type.
		back(w, click(pay, R.id.imageBack));
		assertEquals("支付宝", text(w, R.id.textType));
		type(w, R.id.editMoney, "50");
		password(w, "123456");
		toast("申请成功");

		earn = Robolectric.buildActivity(MyEarningsActivity.class).setup().get();
		loaded(earn);
		// 220 − 50 = 170, and the withdrawal adds a fourth record to the three seeded ones.
		assertEquals("170元", text(earn, R.id.textCashrecordValue));
		assertEquals(4, records(earn));
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		WithdrawActivity w = next(click(earnings(), R.id.buttonSubmit), WithdrawActivity.class);
		password(w, "123456");
		// With neither a pay type nor an amount set, both refusals arrive in one toast, joined by
		// a newline.
		assertEquals("请选择支付方式\n请输入取款金额", ShadowToast.getTextOfLatestToast());
		SelectPayTypeActivity pay = next(click(w, R.id.typeZfb), SelectPayTypeActivity.class);
		loaded(pay);
		back(w, click(pay, R.id.imageBack));
		type(w, R.id.editMoney, "50");
		// Type and amount are now valid, so the only thing left to refuse is the wrong password.
		password(w, "000000");
		toast("提现密码错误");
	}
}
