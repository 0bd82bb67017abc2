package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.evbemex.zkq.adapter.CitySelectAdapter;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.CopyOfHttpUtil;

/** The account jobs, each from HLoginActivity, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

	private static ZKQApplication app() {
		return (ZKQApplication) RuntimeEnvironment.getApplication();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void launchShowsTheFormOrGoesHomeWithAStoredUser() throws Exception {
		HLoginActivity form = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.textCode).isShown());
		assertTrue(form.findViewById(R.id.btnlogin).isShown());

		// the seeded member 李明, stored as a login stores him
		User user = new User();
		user.setId("10001");
		user.setUserName("13800138000");
		user.setPhone("13800138000");
		user.setName("李明");
		user.setCity("北京");
		user.setCandomanage(true);
		app().setUser(user);
		HLoginActivity again = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertStarted(HomeActivity.class, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void thirdPartyLoginCreatesThenFindsTheMember() throws Exception {
		String icon = CopyOfHttpUtil.uriAPI.replace("api/", "files/sns.png");
		System.setProperty("zkq.social.usid", "sns42");
		System.setProperty("zkq.social.name", "小周");
		System.setProperty("zkq.social.icon", icon);
		try {
			String weixin = thirdPartyLogin(R.id.button1);
			assertEquals("小周", app().getUser_2().getName());
			assertEquals(icon, app().getUser_2().getAvatarurl());
			assertEquals(weixin, thirdPartyLogin(R.id.button1));
			String qq = thirdPartyLogin(R.id.button2);
			String sina = thirdPartyLogin(R.id.button3);
			assertNotEquals(weixin, qq);
			assertNotEquals(qq, sina);
			assertEquals("小周", app().getUser_2().getName());
		} finally {
			System.clearProperty("zkq.social.usid");
			System.clearProperty("zkq.social.name");
			System.clearProperty("zkq.social.icon");
		}
	}

	/** Signs in with one platform's button from a fresh login screen; returns the stored user's id. */
	private static String thirdPartyLogin(int button) throws Exception {
		app().setUser(new User());
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("needReload", false));
		return app().getUser_2().getId();
	}

	@Test
	public void registerWithCareerCityAndCodeThenLogsIn() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button4).performClick();
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		waitFor(() -> !reg.loading.isShowing());
		assertEquals(4, ((Spinner) reg.findViewById(R.id.spinnerType)).getCount());

		reg.findViewById(R.id.relativeLayout8).performClick();
		ShadowActivity.IntentForResult toCities = shadowOf(reg).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities.intent).setup().get();
		waitFor(() -> !cities.loading.isShowing());
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		CitySelectAdapter adapter = (CitySelectAdapter) list.getAdapter();
		View letters = cities.findViewById(R.id.cityLetterListView);
		float y = letters.getHeight() * 18.5f / 26; // "S"
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("S", ((TextView) cities.findViewById(R.id.overlay)).getText().toString());
		assertEquals("上海", adapter.getList().get(adapter.alphaIndexer.get("S")).getString("name"));
		list.performItemClick(null, adapter.alphaIndexer.get("B"), 0);
		shadowOf(reg).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京", ((TextView) reg.findViewById(R.id.city)).getText().toString());

		String phone = "13312345678";
		type(reg, R.id.editName, "陈新");
		type(reg, R.id.editPhone, phone);
		type(reg, R.id.editPW, "abc123");
		((CheckBox) reg.findViewById(R.id.agree)).setChecked(true);
		reg.findViewById(R.id.getVerCode).performClick();
		waitFor(() -> !reg.loading.isShowing());
		type(reg, R.id.editVerCode, "0" + BackendServer.lastCode(phone));
		reg.findViewById(R.id.register).performClick();
		waitFor(() -> !reg.loading.isShowing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editVerCode, BackendServer.lastCode(phone));
		reg.findViewById(R.id.register).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals("陈新", app().getUser_2().getName());
		assertEquals(phone, app().getUser_2().getPhone());
		assertEquals("北京", app().getUser_2().getCity());
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertStarted(HomeActivity.class, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button5).performClick();
		Intent toForget = shadowOf(login).getNextStartedActivity();
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class, toForget).setup().get();
		String phone = "13500135000";
		type(forget, R.id.editPhone, phone);
		forget.findViewById(R.id.getVerCode).performClick();
		waitFor(() -> !forget.loading.isShowing());
		type(forget, R.id.editVerCode, BackendServer.lastCode(phone));
		type(forget, R.id.editNewPW, "654321");
		type(forget, R.id.editRePW, "654321");
		forget.findViewById(R.id.submit).performClick();
		waitFor(() -> !forget.loading.isShowing());
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		type(login, R.id.textCode, phone);
		type(login, R.id.textPassWord, "123456");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor(() -> !login.loading.isShowing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.textPassWord, "654321");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("赵敏", app().getUser_2().getName());
	}

	@Test
	public void guestBrowsesHomeAndIsAskedToLogInForTheSelfTab() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.haveALook).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertStarted(HomeActivity.class, next);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("", app().getUser_2().getId());

		home.findViewById(R.id.radioSelf).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertStarted(HLoginActivity.class, ask.intent);
		assertEquals(6, ask.requestCode);
	}

	@Test
	public void agreementOpensFromTheRegisterScreen() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button4).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		reg.findViewById(R.id.useragree).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertStarted(AccountAgreeActivity.class, next);
		AccountAgreeActivity agree = Robolectric.buildActivity(AccountAgreeActivity.class, next).setup().get();
		assertTrue(((TextView) agree.findViewById(R.id.content)).getText().toString().contains("协议"));
	}
}
