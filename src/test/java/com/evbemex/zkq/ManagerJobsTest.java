/*
 * Exercises a task manager's functions under Robolectric against BackendServer. Every test reaches
 * the management menu through the task detail screen, signing in there with manageSelect. It then
 * clicks a menu entry and builds the screen that click started with open, which also lays the
 * screen out and waits for its first load. Several tests stop BackendServer to check that a failed
 * request closes the progress dialog and leaves the row as it was. They then start the server
 * again and store the returned URL in CopyOfHttpUtil.uriAPI, so that later requests reach the new
 * server. Rows are read through row(), which lays the screen out again first, so list children
 * show the latest adapter state.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.evbemex.zkq.dao.DoTaskDetailDAO;
import com.evbemex.zkq.dao.DoTaskMembersMapDAO;
import com.evbemex.zkq.util.CopyOfHttpUtil;

/**
 * The manager's side of a task: 李明 (candomanage) manages task 102 (registration 5001, team 王芳
 * and 张伟, 赵敏 unassigned) and reaches each function from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest extends AppTest {

	@Test
	public void signInOpensTheMenuAndEachEntryOpensItsScreen() throws Exception {
		// entries and screens are parallel arrays: clicking entries[i] must start screens[i], so
		// the two must keep the same length and order.
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		int[] entries = { R.id.typeTDCJ, R.id.typeGLEWM, R.id.typeRYYJ, R.id.typeRYFB, R.id.typeRYPJ, R.id.typeXMZJ,
				R.id.typeRWTP };
		Class<?>[] screens = { DoTaskSelectMemberActivity.class, DoTaskRelQRCodeActivity.class, DoTaskManageActivity.class,
				DoTaskMembersMapActivity.class, DoTaskCommentActivity.class, DoTaskSummaryActivity.class,
				DoTaskPicAllActivity.class };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the activity started by its own click.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The team-results screen is the one entry whose intent is not checked for the taskid
			// extra.
			if (screens[i] != DoTaskManageActivity.class) {
				assertEquals("102", next.getStringExtra("taskid"));
			}
			// Here the extras X and Y carry latitude and longitude, the opposite of the
			// member-track intent checked later in this class.
			if (screens[i] == DoTaskMembersMapActivity.class) {
				// the task's place, as the task detail gives it (X latitude, Y longitude)
				assertEquals("39.9155", next.getStringExtra("X"));
				assertEquals("116.3593", next.getStringExtra("Y"));
			}
		}
	}

	@Test
	public void withoutTeamTheMenuIsGreyUntilMembersAreChosen() throws Exception {
		// 刘洋 manages task 103, which nobody else has joined
		DoTaskManageSelectActivity menu = manageSelect("10004", "13600136000", "刘洋", "5004");
		// With no team, the QR entry is drawn in the grey text colour, and clicking it starts
		// nothing.
		assertEquals(menu.getResources().getColor(R.color.text_grey), ((TextView) menu.findViewById(R.id.textGLEWM)).getCurrentTextColor());
		menu.findViewById(R.id.typeGLEWM).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		menu.findViewById(R.id.typeTDCJ).performClick();
		// The member picker still opens, and it shows its no-data view because no one else has
		// joined this task.
		DoTaskSelectMemberActivity pick = open(menu);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void selectMembersAddsTheUnassignedMemberToTheTeam() throws Exception {
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		menu.findViewById(R.id.typeTDCJ).performClick();
		DoTaskSelectMemberActivity pick = open(menu);
		AbsListView list = (AbsListView) pick.findViewById(R.id.list);
		// The three rows are the two team members plus the unassigned one. Submitting with nothing
		// selected is refused by a toast before any request.
		assertEquals(3, list.getAdapter().getCount());
		pick.findViewById(R.id.submit).performClick();
		assertEquals("请关联人员", ShadowToast.getTextOfLatestToast());

		assertEquals("赵敏", text(row(list, 2), R.id.textName));
		// performItemClick(view, position, id) with position 2 selects the third row, the
		// unassigned member whose name was just checked.
		list.performItemClick(row(list, 2), 2, 2);
		pick.findViewById(R.id.submit).performClick();
		waitFor(() -> pick.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The picker reports hasMember true in its result, and the team-results list then holds
		// three rows instead of two.
		assertTrue(shadowOf(pick).getResultIntent().getBooleanExtra("hasMember", false));

		menu.findViewById(R.id.typeRYYJ).performClick();
		DoTaskManageActivity team = open(menu);
		assertEquals(3, ((AbsListView) team.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void qrCodesAreDispatchedAndCancelled() throws Exception {
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		menu.findViewById(R.id.typeGLEWM).performClick();
		DoTaskRelQRCodeActivity qr = open(menu);
		AbsListView list = (AbsListView) qr.findViewById(R.id.list);
		// 王芳 holds code 12, 张伟 none
		assertEquals("12", text(row(list, 0), R.id.textCode));
		// A row with no code shows the dispatch label on its button, not the cancel label.
		assertEquals("关联二维码", text(row(list, 1), R.id.button1));

		// A click with an empty code field is refused by a toast before any request.
		row(list, 1).findViewById(R.id.button1).performClick();
		assertEquals("请输入编号", ShadowToast.getTextOfLatestToast());
		// Code 12 already belongs to row 0, so dispatching it to row 1 is refused. Code 15 is
		// free, so it succeeds and row 1's button turns into cancel.
		dispatch(list, 1, "12", "该号码已被关联");
		dispatch(list, 1, "15", "关联成功");
		assertEquals("15", text(row(list, 1), R.id.textCode));
		assertEquals("取消关联", text(row(list, 1), R.id.button1));

		// Row 0's button cancels its code, which gives the button back its dispatch label.
		row(list, 0).findViewById(R.id.button1).performClick();
		toast("取消成功");
		assertEquals("关联二维码", text(row(list, 0), R.id.button1));

		// offline the tap ends with the dialog closed, so the next tap, online again, goes through
		BackendServer.stop();
		((EditText) row(list, 0).findViewById(R.id.editCode)).setText("16");
		row(list, 0).findViewById(R.id.button1).performClick();
		// The latest dialog is the progress dialog of the failed request, and its closing shows
		// that the request has ended. The row keeps its dispatch label.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("关联二维码", text(row(list, 0), R.id.button1));
		// start() returns the new server's base URL. Without storing it in uriAPI, the next
		// dispatch would still go to the stopped server.
		CopyOfHttpUtil.uriAPI = BackendServer.start();
		dispatch(list, 0, "16", "关联成功");
	}

	@Test
	public void teamResultsAreEditedInTheRowAndSaved() throws Exception {
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		menu.findViewById(R.id.typeRYYJ).performClick();
		// peekNextStartedActivity leaves the intent queued so that open(menu) can still take it.
		// The copy is kept so the screen can be rebuilt later from server data.
		Intent intent = shadowOf(menu).peekNextStartedActivity();
		DoTaskManageActivity team = open(menu);
		AbsListView list = (AbsListView) team.findViewById(R.id.list);
		assertEquals("王芳", text(row(list, 0), R.id.textName));
		assertEquals("40", text(row(list, 0), R.id.textPD));

		// The first click puts the row into edit mode, and its button then shows the save label.
		row(list, 0).findViewById(R.id.button1).performClick();
		View row = row(list, 0);
		assertEquals("保存", text(row, R.id.button1));
		((EditText) row.findViewById(R.id.editPD)).setText("55");
		((EditText) row.findViewById(R.id.editLD)).setText("9");
		row.findViewById(R.id.button1).performClick();
		// The save is asynchronous: the button shows the edit label again once the server has
		// answered, and only then are the new values read.
		waitFor(() -> "编辑".equals(text(row(list, 0), R.id.button1)));
		assertEquals("55", text(row(list, 0), R.id.textPD));
		assertEquals("9", text(row(list, 0), R.id.textLD));

		// A screen rebuilt from the same intent loads again from the server, so the 55 proves the
		// value was stored and not only displayed.
		DoTaskManageActivity again = open(intent);
		assertEquals("55", text(row((AbsListView) again.findViewById(R.id.list), 0), R.id.textPD));

		// offline the save ends with the dialog closed and the row still in edit, and saves once online
		BackendServer.stop();
		// Two clicks are needed: the first opens edit mode and the second saves while the server
		// is down.
		row(list, 1).findViewById(R.id.button1).performClick();
		row(list, 1).findViewById(R.id.button1).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the failed save the row stays in edit mode, so one click once the server is back
		// saves it.
		assertEquals("保存", text(row(list, 1), R.id.button1));
		CopyOfHttpUtil.uriAPI = BackendServer.start();
		row(list, 1).findViewById(R.id.button1).performClick();
		waitFor(() -> "编辑".equals(text(row(list, 1), R.id.button1)));
	}

	@Test
	public void membersMapStepsThroughTheTeamAndATapShowsTheTrack() throws Exception {
		DoTaskDetailActivity detail = detail("10001", "13800138000", "李明", "5001");
		// The members map is also reachable straight from the detail screen, through rebutton2.
		assertTrue(detail.findViewById(R.id.rebutton2).isShown());
		detail.findViewById(R.id.rebutton2).performClick();
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		DoTaskMembersMapActivity map = open(detail);
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
		// beelist is set once the member list arrives. Until then the name view cannot be checked.
		waitFor(() -> map.beelist != null);
		assertEquals("王芳", text(map, R.id.textName));
		// steps and names are parallel arrays. Starting on the first member, right, right goes to
		// the second member and then wraps back to the first, and left, left wraps the other way.
		// The arrows cycle through the two-member team in both directions.
		int[] steps = { R.id.right, R.id.right, R.id.left, R.id.left };
		String[] names = { "张伟", "王芳", "张伟", "王芳" };
		for (int i = 0; i < steps.length; i++) {
			map.findViewById(steps[i]).performClick();
			assertEquals(names[i], text(map, R.id.textName));
		}
		// 王芳's marker (张伟 has reported no place yet) and the task's place, both on the map
		layout(map);
		assertEquals(2, mapView.getChildCount());
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View marker = mapView.getChildAt(i);
			assertTrue(marker.getLeft() >= 0 && marker.getTop() >= 0 && marker.getRight() <= mapView.getWidth()
					&& marker.getBottom() <= mapView.getHeight());
		}

		// her avatar, once loaded, takes the place of her marker, and a tap on it gives where she is
		View plain = mapView.getChildAt(0);
		// The loaded avatar takes the place of child 0, so the wait compares by identity with the
		// plain marker it held before.
		waitFor(() -> mapView.getChildAt(0) != plain);
		mapView.getChildAt(0).performClick();
		Intent next = shadowOf(map).peekNextStartedActivity();
		assertEquals("10002", next.getStringExtra("uid"));
		// In this intent X is the longitude and Y the latitude, and both are compared as doubles
		// with a tolerance of 1e-9.
		assertEquals(116.3625, next.getDoubleExtra("X", 0), 1e-9);
		assertEquals(39.9148, next.getDoubleExtra("Y", 0), 1e-9);
		DoTaskMemberMapActivity track = open(map);
		ViewGroup trackView = (ViewGroup) track.findViewById(R.id.bmapView);
		// her place (plain, then with her avatar) and her three points of today in the seed
		waitFor(() -> !track.loading.isShowing() && trackView.getChildCount() == 5);

		// once 张伟 has reported a place too, 王芳's highlighted marker still opens her registration
		new DoTaskDetailDAO().signin("10003", "102", "1", "5003");
		new DoTaskMembersMapDAO().postLocation("10003", "102", "116.3700", "39.9200");
		DoTaskMembersMapActivity again = open(intent);
		ViewGroup againView = (ViewGroup) again.findViewById(R.id.bmapView);
		// Right and then left brings the map back to the first member, which highlights her
		// marker.
		again.findViewById(R.id.right).performClick();
		again.findViewById(R.id.left).performClick();
		assertEquals("王芳", text(again, R.id.textName));
		// 张伟's bee, 王芳's highlight, the task's place
		assertEquals(3, againView.getChildCount());
		againView.getChildAt(1).performClick();
		assertEquals("5002", shadowOf(again).peekNextStartedActivity().getStringExtra("regid"));

		// offline the list never comes, and the arrows leave the screen as it is
		BackendServer.stop();
		DoTaskMembersMapActivity offline = open(intent);
		offline.findViewById(R.id.right).performClick();
		offline.findViewById(R.id.left).performClick();
		// With the server down the member list never arrives, so the name stays empty and the
		// arrow clicks must not fail on the missing list.
		assertEquals("", text(offline, R.id.textName));
	}

	@Test
	public void ratingAMemberLocksTheRowAndTheStarsAreExplained() throws Exception {
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		menu.findViewById(R.id.typeRYPJ).performClick();
		Intent intent = shadowOf(menu).peekNextStartedActivity();
		DoTaskCommentActivity rate = open(menu);
		AbsListView list = (AbsListView) rate.findViewById(R.id.list);
		assertEquals("提交", text(row(list, 0), R.id.btn));
		// star4 picks four stars, and a successful submit hides the row's button, which locks the
		// row.
		row(list, 0).findViewById(R.id.star4).performClick();
		row(list, 0).findViewById(R.id.btn).performClick();
		waitFor(() -> row(list, 0).findViewById(R.id.btn).getVisibility() == View.INVISIBLE);
		// locked: a later star tap changes nothing
		row(list, 0).findViewById(R.id.star5).performClick();
		// star4 still shows the filled star2 drawable and star5 does not, so the star5 tap on the
		// locked row was ignored.
		assertEquals(R.drawable.star2, shadowOf(((ImageView) row(list, 0).findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
		assertFalse(R.drawable.star2 == shadowOf(((ImageView) row(list, 0).findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());

		// A rebuilt screen shows row 0 locked and row 1 still open, so the lock comes from server
		// data.
		AbsListView again = (AbsListView) ((DoTaskCommentActivity) open(intent)).findViewById(R.id.list);
		assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.btn).getVisibility());
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.btn).getVisibility());

		// offline the submit ends with the dialog closed and the row open, and goes through once online
		BackendServer.stop();
		row(list, 1).findViewById(R.id.star3).performClick();
		row(list, 1).findViewById(R.id.btn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn).getVisibility());
		CopyOfHttpUtil.uriAPI = BackendServer.start();
		row(list, 1).findViewById(R.id.btn).performClick();
		waitFor(() -> row(list, 1).findViewById(R.id.btn).getVisibility() == View.INVISIBLE);

		// On this screen the top submit button opens the star-level explanation screen.
		rate.findViewById(R.id.submit).performClick();
		Activity explain = open(rate);
		assertEquals(DoTaskStarLevelExplainActivity.class, explain.getClass());
	}

	@Test
	public void summaryIsWrittenAndShownAgain() throws Exception {
		DoTaskDetailActivity detail = detail("10001", "13800138000", "李明", "5001");
		assertTrue(detail.findViewById(R.id.rebutton3).isShown());
		detail.findViewById(R.id.rebutton3).performClick();
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		DoTaskSummaryActivity summary = open(detail);
		EditText edit = (EditText) summary.findViewById(R.id.editSummary);
		// The summary starts empty, and an empty submit is refused by a toast before any request.
		assertEquals("", edit.getText().toString());
		summary.findViewById(R.id.submit).performClick();
		assertEquals("总结不能为空", ShadowToast.getTextOfLatestToast());

		edit.setText("本周共邀请客户到访11组。");
		summary.findViewById(R.id.submit).performClick();
		// The success toast for a summary uses the same text as a comment.
		toast("评论成功");
		DoTaskSummaryActivity again = open(intent);
		assertEquals("本周共邀请客户到访11组。", ((EditText) again.findViewById(R.id.editSummary)).getText().toString());
	}

	@Test
	public void allPhotosOfTheTaskAndATapShowsOneFullSize() throws Exception {
		DoTaskManageSelectActivity menu = manageSelect("10001", "13800138000", "李明", "5001");
		menu.findViewById(R.id.typeRWTP).performClick();
		DoTaskPicAllActivity pics = open(menu);
		AbsListView grid = (AbsListView) pics.findViewById(R.id.picGrid);
		// 王芳's and 李明's photos, newest first, then the add tile
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("王芳", text(row(grid, 0), R.id.textName));
		grid.performItemClick(row(grid, 0), 0, 1);
		Intent next = shadowOf(pics).peekNextStartedActivity();
		assertTrue(next.getStringExtra("url").endsWith("/files/photo1.png"));
		ImageDisplayActivity full = open(pics);
		ImageView image = (ImageView) full.findViewById(R.id.image);
		// The full-size view has a drawable only once the picture has been loaded from its URL.
		waitFor(() -> image.getDrawable() != null);
	}

	// ---- helpers ----

	/** The member's registered task, opened as the task list opens it, once its detail is shown. */
	private static DoTaskDetailActivity detail(String id, String phone, String name, String regid) throws Exception {
		// The detail screen is built from the regid extra alone. linearLayout2 becoming visible
		// marks that the detail has loaded.
		member(id, name, phone, true);
		DoTaskDetailActivity detail = Robolectric
				.buildActivity(DoTaskDetailActivity.class, new Intent().putExtra("regid", regid)).setup().get();
		waitFor(() -> detail.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The manager signs in on the detail screen, which opens the management menu. */
	private static DoTaskManageSelectActivity manageSelect(String id, String phone, String name, String regid) throws Exception {
		DoTaskDetailActivity detail = detail(id, phone, name, regid);
		// The sign-in answer arrives asynchronously. The wait peeks so that open(detail) can still
		// take the started intent.
		detail.findViewById(R.id.reSignIn).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return open(detail);
	}

	/** Builds the screen that "from" started last, and waits for its first reply. */
	private static <T extends BaseActivity> T open(Activity from) throws Exception {
		// Takes the intent off the queue, so a second call sees the next started activity, or null
		// if there is none.
		return open(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T extends BaseActivity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component name, so T is whatever the caller assigns it
		// to. A mismatch fails with a ClassCastException at the call site.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// The screen is laid out before waiting for its load, so lists and maps have a size and
		// can create children.
		layout(screen);
		loaded(screen);
		return screen;
	}

	/** Lays the screen out on a 1080x1920 phone, so lists and maps place their children. */
	private static void layout(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 1080x1920 whatever its content asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	/** Row i of a list as it is drawn now. */
	private static View row(AbsListView list, int i) {
		// getChildAt counts from the first visible row. For example, with first visible position
		// 0, row 2 is child 2. A row scrolled out of view gives null.
		layout((Activity) list.getContext());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * Types the code into row i, clicks its button and waits for the expected toast. Rows are
	 * looked up again each time because laying out may rebuild them.
	 */
	private static void dispatch(AbsListView list, int i, String code, String message) throws Exception {
		((EditText) row(list, i).findViewById(R.id.editCode)).setText(code);
		row(list, i).findViewById(R.id.button1).performClick();
		toast(message);
	}
}
