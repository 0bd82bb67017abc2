/*
 * Drives the account flows through real screens against the in-process backend: first launch,
 * third-party sign-in, registration with career and city, password reset, guest browsing, and the
 * agreement page. Each test builds HLoginActivity, taps a button, and follows the started intent
 * with next(); results travel back through back(). Worker replies are awaited with loaded(),
 * waitFor() or toast(). The shared user lives in the application object, so tests that need a
 * clean launch reset it first.
 */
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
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

	@Test
	public void launchShowsTheFormOrGoesHomeWithAStoredUser() throws Exception {
		// With no stored member, the launcher stays open and shows its phone and login fields.
		HLoginActivity form = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.textCode).isShown());
		assertTrue(form.findViewById(R.id.btnlogin).isShown());

		// Once a member is stored, the same launch finishes at once and starts Home.
		liming();
		HLoginActivity again = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		next(again, HomeActivity.class);
	}

	@Test
	public void thirdPartyLoginStoresTheMemberOfEachPlatform() throws Exception {
		// The icon URL is built from the backend's base URL, so it points at the in-process
		// server; the assertions expect the stored user to carry these property values.
		String icon = CopyOfHttpUtil.uriAPI.replace("api/", "files/sns.png");
		System.setProperty("zkq.social.usid", "sns42");
		System.setProperty("zkq.social.name", "小周");
		System.setProperty("zkq.social.icon", icon);
		// The finally block clears the properties so later tests never see a social identity.
		try {
			String weixin = thirdPartyLogin(R.id.button1);
			assertEquals("小周", app().getCurrentUser().getName());
			assertEquals(icon, app().getCurrentUser().getAvatarurl());
			String qq = thirdPartyLogin(R.id.button2);
			String sina = thirdPartyLogin(R.id.button3);
			// All three platforms get the same usid, yet each yields a different member id, so
			// members are told apart per platform as well.
			assertNotEquals(weixin, qq);
			assertNotEquals(qq, sina);
			assertEquals("小周", app().getCurrentUser().getName());
		} finally {
			System.clearProperty("zkq.social.usid");
			System.clearProperty("zkq.social.name");
			System.clearProperty("zkq.social.icon");
		}
	}

	/** Signs in with one platform's button from a fresh launch, which goes Home; returns the stored user's id. */
	private static String thirdPartyLogin(int button) throws Exception {
		// An empty User makes the launcher show its form instead of going straight Home, as the
		// first test shows.
		app().setUser(new User());
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		// The sign-in reply comes from a worker thread through the main looper, which waitFor
		// keeps idling.
		waitFor(() -> login.isFinishing());
		next(login, HomeActivity.class);
		return app().getCurrentUser().getId();
	}

	@Test
	public void registerWithCareerCityAndCodeThenLogsIn() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button4).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		loaded(reg);
		// The career spinner is filled by the backend reply awaited above; the offline case below
		// shows it staying empty without the server.
		assertEquals(4, ((Spinner) reg.findViewById(R.id.spinnerType)).getCount());

		reg.findViewById(R.id.relativeLayout8).performClick();
		CityListActivity cities = next(reg, CityListActivity.class);
		loaded(cities);
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		CitySelectAdapter adapter = (CitySelectAdapter) list.getAdapter();
		View letters = cities.findViewById(R.id.cityLetterListView);
		// The letter strip is taken as 26 equal bands; 18.5 of 26 is the middle of the 19th band,
		// which the assertion below expects to be S.
		float y = letters.getHeight() * 18.5f / 26; // "S"
		// The arguments are downTime 0, the current event time, DOWN, x 1, the computed y, and no
		// meta state.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("S", ((TextView) cities.findViewById(R.id.overlay)).getText().toString());
		// alphaIndexer maps a letter to the adapter position of its first city.
		assertEquals("上海", adapter.getList().get(adapter.alphaIndexer.get("S")).getString("name"));
		// Picking the first B city finishes the city list with a result that back() then delivers
		// to the registration screen.
		list.performItemClick(null, adapter.alphaIndexer.get("B"), 0);
		back(reg, cities);
		assertEquals("北京", ((TextView) reg.findViewById(R.id.city)).getText().toString());

		String phone = "13312345678";
		type(reg, R.id.editName, "陈新");
		type(reg, R.id.editPhone, phone);
		type(reg, R.id.editPW, "abc123");
		((CheckBox) reg.findViewById(R.id.agree)).setChecked(true);
		reg.findViewById(R.id.getVerCode).performClick();
		loaded(reg);
		// A leading zero makes the code wrong, so registration must be refused with the wrong-code
		// toast.
		type(reg, R.id.editVerCode, "0" + BackendServer.lastCode(phone));
		reg.findViewById(R.id.register).performClick();
		loaded(reg);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// The code last sent to this phone is the valid one.
		type(reg, R.id.editVerCode, BackendServer.lastCode(phone));
		reg.findViewById(R.id.register).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals("陈新", app().getCurrentUser().getName());
		assertEquals(phone, app().getCurrentUser().getPhone());
		assertEquals("北京", app().getCurrentUser().getCity());
		// Registration's result reaches the launcher, which then starts Home.
		back(login, reg);
		next(login, HomeActivity.class);

		// With the server down the careers never load, and register asks for a career.
		BackendServer.stop();
		// Built on its own, without the launcher, once the server is gone.
		RegisterActivity offline = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The failed career request shows this toast, so the spinner stays empty.
		toast("加载失败");
		// Feeds the city back as if picked in the city list, with request code 0.
		shadowOf(offline).receiveResult(new Intent(offline, CityListActivity.class), 0, new Intent().putExtra("city", "北京"));
		type(offline, R.id.editName, "陈新");
		type(offline, R.id.editPhone, "13312345679");
		type(offline, R.id.editVerCode, "1234");
		type(offline, R.id.editPW, "abc123");
		// With the text fields filled, the missing career is what the form reports; click() idles
		// the looper before the toast is read.
		click(offline, R.id.register);
		assertEquals("职业不可为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button5).performClick();
		ForgetPassWordActivity forget = next(login, ForgetPassWordActivity.class);
		String phone = "13500135000";
		type(forget, R.id.editPhone, phone);
		forget.findViewById(R.id.getVerCode).performClick();
		loaded(forget);
		type(forget, R.id.editVerCode, BackendServer.lastCode(phone));
		type(forget, R.id.editNewPW, "654321");
		type(forget, R.id.editRePW, "654321");
		forget.findViewById(R.id.submit).performClick();
		loaded(forget);
		// The reset reply must arrive before logging in with the new password.
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		logIn(login, phone, "654321");
		waitFor(() -> login.isFinishing());
		// The name is the seeded member's for that phone, proving the new password was accepted.
		assertEquals("赵敏", app().getCurrentUser().getName());
	}

	@Test
	public void guestIsAskedToLogInForTheSelfTabAndHomeShowsTheMemberOnReturn() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.haveALook).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		// Browsing as a guest leaves the current user with an empty id.
		assertEquals("", app().getCurrentUser().getId());

		home.findViewById(R.id.radioSelf).performClick();
		// For a guest, the self tab starts the login screen for a result with request code 6
		// instead of showing the tab.
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HLoginActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(6, ask.requestCode);
		// Cleared so the pending login intent is not picked up by a later next() on Home.
		shadowOf(home).clearNextStartedActivities();
		// Built from the very intent Home started, so any extras it carries reach the login
		// screen.
		HLoginActivity again = Robolectric.buildActivity(HLoginActivity.class, ask.intent).setup().get();
		// Marks the screen as started for a result, so it knows it has a caller to return to.
		shadowOf(again).setCallingActivity(home.getComponentName());
		logIn(again, "13600136000", "123456");
		waitFor(() -> again.isFinishing());
		// Logging in from this path starts nothing, not even Home; the screen only finishes and
		// hands back its result.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		// Home receives the result, reloads the tab, and then shows the member's name.
		back(home, again);
		loaded(home);
		assertEquals("刘洋", text(home, R.id.userName));
	}

	@Test
	public void agreementOpensFromTheRegisterScreen() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		login.findViewById(R.id.button4).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		reg.findViewById(R.id.useragree).performClick();
		// The agreement screen's text must mention the agreement.
		assertTrue(text(next(reg, AccountAgreeActivity.class), R.id.content).contains("协议"));
	}
}
