/*
 * Every test starts the in-process backend from its seed and aims the app's HTTP base URL at it.
 * After each test, drainWorkers waits until no thread is running DAO code or app work and takes
 * all windows down, so late replies cannot spill into the next test. waitFor is the one polling
 * loop every helper builds on: it idles the main looper, checks a condition, and sleeps so that
 * worker threads get time. The step helpers (next, back, click, loaded, toast, confirm) describe
 * how tests move between screens, and member/liming store a logged-in user directly.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.CopyOfHttpUtil;

/**
 * Shared by the job tests: the backend stand-in in-process, fresh from its seed for each test, the
 * app pointed at it, a wait for the DAO worker threads whose replies come back through the main
 * looper, and the steps every job class takes through the screens.
 */
public abstract class AppTest {

	/** Home as selfTab() opened it. */
	static HomeActivity home;
	/** The intent the screen last opened by next() was started with. */
	static Intent started;

	@Before
	public void startBackend() {
		// start() returns the base URL, and the static uriAPI routes every DAO request of this
		// test to the fresh server.
		CopyOfHttpUtil.uriAPI = BackendServer.start();
		// Both fields are static, so they are cleared to keep a previous test's screens out of
		// this one.
		home = null;
		started = null;
	}

	/**
	 * Lets the app's worker threads finish their DAO calls and replies, so nothing reaches the next
	 * test's backend or looper. Threads asleep (the 60 s code countdowns) and the carousel timers
	 * are left running; the test's windows are taken down, so their late updates lay nothing out
	 * while the next test starts.
	 */
	@After
	public void drainWorkers() throws Exception {
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				// A thread whose own class is in the app package counts as busy unless it is found
				// asleep.
				boolean busy = thread.getKey().getClass().getName().startsWith("com.evbemex.zkq.");
				for (StackTraceElement frame : thread.getValue()) {
					// Any thread with a DAO frame on its stack is still making a request, so the
					// wait goes on.
					if (frame.getClassName().startsWith("com.evbemex.zkq.dao.")) {
						return false;
					}
					// A sleeping app thread, such as a countdown, is left running rather than
					// waited for.
					if (frame.getClassName().equals("java.lang.Thread") && frame.getMethodName().startsWith("sleep")) {
						busy = false;
					}
				}
				if (busy) {
					return false;
				}
			}
			return true;
		});
		// Removing every root view takes down the test's windows immediately, so later timer
		// updates have nothing to lay out.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after the condition, so a condition that becomes true on
		// the last idle still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs any replies posted by workers before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives worker threads time to finish and post their replies.
			Thread.sleep(30);
		}
	}

	static ZKQApplication app() {
		return (ZKQApplication) RuntimeEnvironment.getApplication();
	}

	/** A seeded member, stored as HLoginActivity stores him after the stand-in's Login/Login. */
	static void member(String id, String name, String phone, boolean manager) {
		User user = new User();
		user.setId(id);
		user.setUserName(phone);
		user.setPhone(phone);
		user.setName(name);
		user.setCity("北京");
		user.setCandomanage(manager);
		// With this user stored, the launcher treats the member as already logged in and goes
		// straight Home.
		app().setUser(user);
	}

	static void liming() {
		member("10001", "李明", "13800138000", true);
	}

	/** Fills in the login form and taps login. */
	static void logIn(HLoginActivity login, String phone, String password) {
		type(login, R.id.textCode, phone);
		type(login, R.id.textPassWord, password);
		login.findViewById(R.id.btnlogin).performClick();
	}

	/** Home with its third tab shown, once the tab's reply is in. */
	static HomeActivity selfTab() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits twice: once for Home's own load, then for the self tab's reply after the click.
		loaded(home);
		click(home, R.id.radioSelf);
		loaded(home);
		return home;
	}

	/** The screen that 李明's self tab opens from the view id, once its reply is in. */
	static <T extends BaseActivity> T fromSelfTab(int id, Class<T> type) throws Exception {
		liming();
		// click() returns the activity, so next() can pick up the intent the click started.
		T screen = next(click(selfTab(), id), type);
		loaded(screen);
		return screen;
	}

	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Builds the screen that the given one started last, from the very intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the started intent off the queue and keeps it in started; the screen must have
		// started an activity, otherwise started is null and the next line throws.
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands what the finished screen gave back to the screen that started it. */
	static void back(Activity caller, Activity closed) {
		assertTrue(closed.isFinishing());
		// Robolectric matches the closed screen's intent against those the caller started for a
		// result, recovering the request code before calling onActivityResult.
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Waits until the screen's loading dialog is gone, that is until its reply is shown. */
	static void loaded(BaseActivity a) throws Exception {
		// If the dialog never showed, this returns after the first idle, so it only waits for
		// requests that open the dialog.
		waitFor(() -> !a.loading.isShowing());
	}

	static void toast(String text) throws Exception {
		// Polls until the newest toast has exactly this text; an earlier toast with the same text
		// would satisfy it at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted.
		ShadowLooper.idleMainLooper();
	}

	/** The texts of these views of a screen or a view, joined by spaces. */
	static String text(Object parent, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The parent may be a View, such as a list row, or an Activity; anything else fails
			// the cast.
			View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
			s.append(" ").append(((TextView) view).getText());
		}
		// substring(1) drops the leading space; at least one id is needed, since with none this
		// throws.
		return s.substring(1);
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}
}
