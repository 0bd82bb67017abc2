package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void seededMemberLogsInWithPasswordAndReachesHome() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.textCode)).setText("13800138000");
		((EditText) login.findViewById(R.id.textPassWord)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor(() -> login.isFinishing());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		ZKQApplication app = (ZKQApplication) RuntimeEnvironment.getApplication();
		assertEquals("李明", app.getUser_2().getName());
		assertEquals("13800138000", app.getUser_2().getPhone());
		assertEquals("10001", app.getUser_2().getId());
		assertEquals("北京", app.getUser_2().getCity());
		assertTrue(app.getUser_2().getAvatarurl().endsWith("avatar_liming.png"));
		assertTrue(app.getUser_2().getCandomanage());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		assertEquals("findTask", tabs.getCurrentTabTag());
		home.findViewById(R.id.radioDoTask).performClick();
		assertEquals("doTask", tabs.getCurrentTabTag());
		home.findViewById(R.id.radioSelf).performClick();
		assertEquals("self", tabs.getCurrentTabTag());
		waitFor(() -> !home.loading.isShowing());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.textCode);
		EditText password = (EditText) login.findViewById(R.id.textPassWord);
		password.setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		assertEquals("用户名不可为空", ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		password.setText("");
		login.findViewById(R.id.btnlogin).performClick();
		assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast());

		password.setText("654321");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor(() -> !login.loading.isShowing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
