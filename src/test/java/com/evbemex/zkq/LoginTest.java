/*
 * Drives the login screen under Robolectric and checks both outcomes of a login. Correct
 * credentials fill the application's current user with the seeded member's fields and open the
 * home screen on its first tab. Empty fields and a wrong password are refused with a toast, and
 * the login screen stays open. Each test builds a fresh HLoginActivity through setup(), so the
 * screen has passed its whole start-up lifecycle before logIn types into it.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void seededMemberLogsInWithPasswordAndReachesHome() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		logIn(login, "13800138000", "123456");
		// The login is asynchronous, and the login activity finishing is the sign that it
		// succeeded, so the user fields are only read after this wait.
		waitFor(() -> login.isFinishing());

		ZKQApplication app = app();
		assertEquals("李明", app.getCurrentUser().getName());
		assertEquals("13800138000", app.getCurrentUser().getPhone());
		assertEquals("10001", app.getCurrentUser().getId());
		assertEquals("北京", app.getCurrentUser().getCity());
		assertTrue(app.getCurrentUser().getAvatarurl().endsWith("avatar_liming.png"));
		assertTrue(app.getCurrentUser().getCandomanage());

		// Home opens on the findTask tab, and each radio button click switches the TabHost to its
		// own tag.
		HomeActivity home = next(login, HomeActivity.class);
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		assertEquals("findTask", tabs.getCurrentTabTag());
		home.findViewById(R.id.radioDoTask).performClick();
		assertEquals("doTask", tabs.getCurrentTabTag());
		home.findViewById(R.id.radioSelf).performClick();
		assertEquals("self", tabs.getCurrentTabTag());
		loaded(home);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		logIn(login, "", "123456");
		// Empty fields are caught before any request is made, so their toasts can be read right
		// after logIn returns.
		assertEquals("用户名不可为空", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800138000", "");
		assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast());

		logIn(login, "13800138000", "654321");
		// A wrong password is only known after the server answers, so the toast is read after
		// loaded and the screen must still be open.
		loaded(login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
