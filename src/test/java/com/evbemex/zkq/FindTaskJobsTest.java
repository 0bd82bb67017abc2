/*
 * Exercises the home screen's find-task tab and the screens it leads to. These cover the paged,
 * pull-to-refresh task list with its filters and city choice, the carousel, the map search, the
 * task-password shortcut, detail actions, registering and cancelling, the message lists with their
 * deletions, and registering by day. Replies come back on worker threads and are posted to the
 * main looper. Tests therefore poll with settle(), which moves the looper clock 100 ms per try,
 * and use finished() to let workers end while the looper stays still, so a deletion and a reload
 * can be ordered. home() keeps the controller in homeScreen so a test can pause and restart Home,
 * and location properties set by a test are removed after each one.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.evbemex.zkq.adapter.DaySelectedAdapter;
import com.evbemex.zkq.adapter.ZKQAdapter;
import com.evbemex.zkq.dao.TaskDetailDAO;
import com.lee.pullrefresh.ui.PullToRefreshListView;

/** The find-task jobs, from HomeActivity's first tab as the seeded member 李明. */
@RunWith(RobolectricTestRunner.class)
public class FindTaskJobsTest extends AppTest {

	/**
	 * Removes the location properties the map test sets, so the test that expects no position
	 * never inherits them.
	 */
	@After
	public void clearLocation() {
		for (String key : new String[] { "lat", "lng", "city", "address" }) {
			System.clearProperty("zkq.location." + key);
		}
	}

	@Test
	public void taskListShowsCityTasksRefreshesOnPullAndPagesToTheEnd() throws Exception {
		HomeActivity home = home();
		PullToRefreshListView pull = pull(home.findViewById(R.id.tabFindTask));
		ZKQAdapter tasks = adapter(pull);
		// With 4 per page, the six seeded tasks arrive as a page of 4 and then a page of 2.
		tasks.pagesize = 4; // the six open 北京 tasks of the seed then take two pages
		settle(() -> tasks.getList().size() == 4);
		// Builds row 0 with a null convertView to read what the adapter binds into it.
		View row = tasks.getView(0, null, pull.getRefreshableView());
		assertEquals("招商银行信用卡推广", text(row, R.id.textName));
		assertEquals("160元/天 起", text(row, R.id.textSalary).trim());
		// Only the form of the date range is checked, not the days themselves.
		assertTrue(text(row, R.id.textView2).matches("\\d\\d月\\d\\d日-\\d\\d月\\d\\d日"));
		LinearLayout labels = (LinearLayout) row.findViewById(R.id.linearLab);
		// The label strip holds one TextView per label, in the task's order.
		assertEquals("促销推广", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("客户留电", ((TextView) labels.getChildAt(1)).getText().toString());

		// A downward drag from y=10 to 400 starts a refresh, which empties the adapter before the
		// first page comes back.
		drag(pull, 10, 400);
		assertFalse(tasks.hasData());
		settle(() -> tasks.getList().size() == 4);
		// Reaching the last row loads page two, so 4 + 2 = 6 rows.
		scrollToEnd(pull);
		settle(() -> tasks.getList().size() == 6);
		// A further scroll at the end loads nothing more: the looper runs a full second and the
		// count stays at 6.
		scrollToEnd(pull);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(6, tasks.getList().size());
		ListView list = pull.getRefreshableView();
		// Rows 0–5 are tasks, so position 6 in the wrapping adapter is the footer, whose first
		// child carries the end-of-data text.
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(6, null, list);
		assertEquals("没有更多数据了", ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString());
	}

	@Test
	public void filtersNarrowTheListAndACityChoiceResetsTheRegion() throws Exception {
		HomeActivity home = home();
		PullToRefreshListView pull = pull(home.findViewById(R.id.tabFindTask));
		ZKQAdapter tasks = adapter(pull);
		settle(() -> tasks.getList().size() == 6);
		// the tab fetches its filter lists about a second after it starts
		waitFor(() -> {
			// Each try taps the type filter and reads the started request; a null data extra means
			// the filter list has not arrived yet, so the try fails and repeats.
			home.findViewById(R.id.relTaskType).performClick();
			return shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("data") != null;
		});
		// The request codes asserted inside choose() are 2 for type, 1 for region and 3 for
		// content.
		choose(home, R.id.relTaskType, 2, "团队任务");
		// Filters stack: the type keeps two tasks, and the region then keeps one of them.
		settle(() -> names(tasks).equals(Arrays.asList("招商银行信用卡推广", "万科翡翠园案场拉访")));
		choose(home, R.id.relRegion, 1, "西城区");
		settle(() -> names(tasks).equals(Arrays.asList("万科翡翠园案场拉访")));
		choose(home, R.id.relContent, 3, "广告派单");
		// No task has this content, so the adapter ends empty; idle(pull) confirms the refresh has
		// finished rather than not yet begun.
		settle(() -> !tasks.hasData() && idle(pull));
		choose(home, R.id.relContent, 3, "不限");
		settle(() -> names(tasks).equals(Arrays.asList("万科翡翠园案场拉访")));
		// Choosing 不限 puts the filter's own title back in place of a value.
		assertEquals("任务内容", text(home, R.id.textContent));

		home.findViewById(R.id.selectCity).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.CITY_SELECT_FIND_TASK, request.requestCode);
		// CityListActivity is built from the very intent Home sent, so its result request matches
		// CITY_SELECT_FIND_TASK.
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.city_list);
		settle(() -> cityList.getCount() > 1);
		int shanghai = 0;
		// Scans rows by name until 上海; the list must contain it.
		while (!((JSONObject) cityList.getItemAtPosition(shanghai)).optString("name").equals("上海")) {
			shanghai++;
		}
		cityList.performItemClick(null, shanghai, 0);
		back(home, cities);
		assertEquals("上海", text(home, R.id.selectCity));
		// A new city drops the region choice back to its title and reloads, and the seed has
		// nothing to show there.
		assertEquals("任务区域", text(home, R.id.textRegion));
		settle(() -> !tasks.hasData() && idle(pull));
		home.findViewById(R.id.relRegion).performClick();
		// The region filter now offers the new city's districts.
		assertTrue(shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("data").contains("浦东新区"));
	}

	@Test
	public void carouselPagesByItselfAndATapOpensThatTask() throws Exception {
		HomeActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
		// Waits for both the adapter and a first page view before counting or tapping.
		settle(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first carousel page opens task point 101.
		assertEquals(101, detail.getLongExtra("taskpointid", 0));
		settle(() -> pager.getCurrentItem() == 1); // the timer turns the page every 5 s
	}

	@Test
	public void mapSearchShowsNearbyTasksFindsAPlaceAndOpensATappedTask() throws Exception {
		// The position comes in through these properties, which clearLocation() removes
		// afterwards.
		System.setProperty("zkq.location.lat", "39.915");
		System.setProperty("zkq.location.lng", "116.404");
		System.setProperty("zkq.location.city", "北京市");
		System.setProperty("zkq.location.address", "北京市东城区东长安街");
		HomeActivity home = home();
		// Home must hold its X entry before the map search is opened.
		settle(() -> home.getMap().get("X") != null);
		home.findViewById(R.id.radioDoTask).performClick();
		home.findViewById(R.id.button3).performClick();
		MapSearchActivity search = next(home, MapSearchActivity.class);
		MapView map = (MapView) search.findViewById(R.id.bmapView);
		// The loading dialog closing marks the end of the nearby search.
		settle(() -> !search.loading.isShowing());
		assertEquals(7, map.getChildCount()); // the user's icon and ring, and the five open tasks within 10 km

		// Focusing the front search field brings up the search panel.
		search.findViewById(R.id.textSearchFore).requestFocus();
		assertEquals(View.VISIBLE, search.findViewById(R.id.viewSearch).getVisibility());
		((EditText) search.findViewById(R.id.textSearchBack)).setText("王府");
		ListView suggestions = (ListView) search.findViewById(R.id.searchRes);
		// The typed fragment yields a single suggestion, whose map holds the place under key.
		settle(() -> suggestions.getCount() == 1);
		assertEquals("王府井", ((Map<?, ?>) suggestions.getItemAtPosition(0)).get("key"));
		suggestions.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, search.findViewById(R.id.viewSearch).getVisibility());
		// After the pick the panel closes and the map redraws with the same 7 children.
		settle(() -> !search.loading.isShowing() && map.getChildCount() == 7);
		// Child 6's horizontal centre must equal half the map width, e.g. 240 for a map 480 pixels
		// wide.
		settle(() -> centreX(map.getChildAt(6)) == map.getWidth() / 2);
		assertTrue(centreX(map.getChildAt(5)) < map.getWidth() / 2); // the user's ring lies west of 王府井

		// Child 0 is a task marker; tapping it opens the detail of task point 101.
		map.getChildAt(0).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getLongExtra("taskpointid", 0));
	}

	@Test
	public void mapSearchWithoutAPositionSaysTheLocationFailed() throws Exception {
		// No location properties are set here, so the map search starts without a position.
		HomeActivity home = home();
		home.findViewById(R.id.radioDoTask).performClick();
		home.findViewById(R.id.button3).performClick();
		next(home, MapSearchActivity.class);
		toast("定位失败\n请开启定位设置,并允许赚快钱定位");
	}

	@Test
	public void taskPasswordFromTheTabRegistersOnlyWithTheRightPassword() throws Exception {
		HomeActivity home = home();
		ZKQAdapter tasks = adapter(pull(home.findViewById(R.id.tabFindTask)));
		settle(() -> tasks.getList().size() == 6);
		// Nothing is tapped after typing, so the reply follows from the text alone and its toast
		// is awaited.
		enterPassword(home, "000000");
		settle(() -> "报名密码错误".equals(ShadowToast.getTextOfLatestToast()));
		enterPassword(home, "888888");
		settle(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void taskDetailShowsTheTaskAndTakesFavouriteLikeViewShareAndMap() throws Exception {
		TaskDetailActivity detail = openFromList(home(), "万科翡翠园案场拉访");
		assertEquals("案场拉访,客户留电", text(detail, R.id.textCon));
		assertEquals("4人", text(detail, R.id.textPerson));
		// The first page of the member pager shows four names in its four text views.
		View page = ((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals(Arrays.asList("李明", "王芳", "张伟", "赵敏"), Arrays.asList(text(page, R.id.textView1),
				text(page, R.id.textView2), text(page, R.id.textView3), text(page, R.id.textView4)));
		assertEquals("取消报名", text(detail, R.id.textBaoMing).trim()); // 李明 leads this task

		// The first tap favourites the task and sets the count to 1; a second tap is refused as
		// already done.
		detail.findViewById(R.id.imageView4).performClick();
		settle(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.textCare));
		detail.findViewById(R.id.imageView4).performClick();
		settle(() -> "已经收藏该任务".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.imageView5).performClick();
		settle(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.textZan));
		// Reads the task straight from the DAO for member 10001 and point 102, to see that opening
		// the detail counted exactly one view.
		JSONObject counted = new JSONObject(new TaskDetailDAO().getDetail("10001", "102")).getJSONObject("detail");
		assertEquals(1, counted.getInt("viewnum"));

		detail.findViewById(R.id.textFx).performClick();
		settle(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.tastAddres).performClick();
		TaskDetialMapActivity mapScreen = next(detail, TaskDetialMapActivity.class);
		// The map screen receives the task's coordinates as string extras.
		assertEquals("39.9155", started.getStringExtra("latitude"));
		assertEquals("116.3593", started.getStringExtra("longitude"));
		MapView map = (MapView) mapScreen.findViewById(R.id.bmapView);
		// A single marker, centred horizontally on the task's position.
		settle(() -> map.getChildCount() == 1 && centreX(map.getChildAt(0)) == map.getWidth() / 2);
	}

	@Test
	public void registerThroughTheTypePopupShowsInTheSecondTabAndCancelWarnsFirst() throws Exception {
		HomeActivity home = home();
		TaskDetailActivity detail = openFromList(home, "滴滴出行APP推广");
		detail.findViewById(R.id.submit).performClick();
		// The registration-type popup is the latest popup window shown by the application.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Submitting with no type chosen is refused; choosing the ditui option then lets it
		// through.
		popup.findViewById(R.id.popSubmit).performClick();
		assertEquals("请选择报名类型", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.ditui).performClick();
		popup.findViewById(R.id.popSubmit).performClick();
		settle(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消报名", text(detail, R.id.textBaoMing).trim());

		home.findViewById(R.id.radioDoTask).performClick();
		ZKQAdapter mine = adapter(pull(home.findViewById(R.id.tabDoTask)));
		// The second tab's list now includes the newly registered task.
		settle(() -> names(mine).contains("滴滴出行APP推广"));

		String[] warning = new String[1];
		// Each try taps submit and reads the latest dialog. Until its message mentions experience
		// points, the dialog is dismissed and the tap is repeated.
		waitFor(() -> {
			detail.findViewById(R.id.submit).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			warning[0] = shadowOf(dialog).getMessage().toString();
			if (warning[0].contains("经验值")) {
				return true;
			}
			dialog.dismiss(); // the warning is still on its way
			return false;
		});
		assertEquals("任务开始前0小时 ，取消任务会扣除10经验值。\n是否取消任务？", warning[0]);
		// confirm() accepts the warning, and the cancel then reports the 10-point deduction.
		confirm();
		settle(() -> "取消成功，扣除10经验值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("立即报名", text(detail, R.id.textBaoMing).trim());
	}

	@Test
	public void messagesListPageAndDeleteAndTheBadgeClearsOnReturn() throws Exception {
		HomeActivity home = home();
		ImageView badge = (ImageView) home.findViewById(R.id.findMsg);
		// The badge shows h_msg1 while messages are waiting, and h_msg once msgnum is "0".
		settle(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.h_msg1);
		badge.performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The message screen is opened for a result with request code 9.
		assertEquals(9, request.requestCode);
		// Home is paused and stopped so that restart().resume() later takes Home through its
		// return path.
		homeScreen.pause().stop();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, request.intent).setup().get();
		PullToRefreshListView pull = pull(messages.getWindow().getDecorView());
		ZKQAdapter rows = adapter(pull);
		rows.pagesize = 2; // the seed's four messages then take two pages
		settle(() -> rows.getList().size() == 2);
		scrollToEnd(pull);
		settle(() -> rows.getList().size() == 4);
		// Row 3, the last of four, came from the second page.
		assertEquals("欢迎加入赚快钱，完善个人资料可获得更多任务推荐。", rows.getList().get(3).getString("content"));

		ListView list = pull.getRefreshableView();
		list.setSelection(0);
		// Rows must be laid out with row 0 on top before its bounds can give touch coordinates.
		settle(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0);
		View first = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = first.getTop() + first.getHeight() / 2f;
		// A press on row 0 at x=20 and its vertical middle, held past the long-press timeout plus
		// 200 ms, makes a long press; confirm() then accepts the deletion.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, y, 0));
		confirm();
		settle(() -> rows.getList().size() == 3);
		// Four rows less the deleted one leave three, and the first row is no longer the one
		// deleted.
		assertFalse(rows.getList().get(0).getString("content").startsWith("王芳已在"));

		// The id now first is the target of the second deletion.
		String next = rows.getList().get(0).getString("id");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		drag(pull, 10, 400); // the list reloads while this deletion is confirmed
		// The refresh's worker ends while the main looper stays still, so its reply is queued but
		// not yet shown.
		finished("com.evbemex.zkq.MessageActivity$");
		messages.runRemoveMsg(); // what the dialog's 确定 runs, before the reload's reply is shown
		// The deletion's worker ends too, so both replies wait on the looper in a known order
		// before settle() delivers them.
		finished("com.evbemex.zkq.MessageActivity$");
		settle(() -> idle(pull) && !messages.loading.isShowing());
		assertEquals(1, rows.getList().size()); // the reloaded first page less the deleted message
		assertFalse(rows.getList().get(0).getString("id").equals(next));

		messages.findViewById(R.id.imageBack).performClick();
		back(home, messages);
		homeScreen.restart().resume(); // back on Home, which asks for the count again
		// msgnum becomes "0" once nothing is left waiting; the badge image changes after that.
		settle(() -> home.msgnum.equals("0"));
		drainWorkers();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.h_msg, shadowOf(badge.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void messageTabDeletesAMessageWhileItReloads() throws Exception {
		HomeActivity home = home();
		PullToRefreshListView pull = pull(home.findViewById(R.id.tabMsg));
		ZKQAdapter rows = adapter(pull);
		// The message tab is made current before its four rows are awaited.
		home.tabMsg.changeCurrent();
		settle(() -> rows.getList().size() == 4);
		String first = rows.getList().get(0).getString("id");
		ListView list = pull.getRefreshableView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // asks to delete the first message
		drag(pull, 10, 400); // the list reloads meanwhile
		finished("com.evbemex.zkq.TabMsg$");
		home.tabMsg.runRemoveMsg(); // what the dialog's 确定 runs, before the reload's reply is shown
		finished("com.evbemex.zkq.TabMsg$");
		settle(() -> idle(pull) && !home.tabMsg.loading.isShowing());
		// The reload gives four rows, and with the deletion applied three remain, none with the
		// first id.
		assertEquals(3, rows.getList().size());
		for (JSONObject row : rows.getList()) {
			assertFalse(row.getString("id").equals(first));
		}
	}

	@Test
	public void registerByDayAddsOnlyADayPickedInTheShownMonthAndRole() throws Exception {
		liming();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailRelDateActivity.class);
		// The day screen is built directly, with point 101, an empty service phone and the 专员报名
		// type as extras.
		intent.putExtra("taskpointid", "101").putExtra("servicephone", "").putExtra("type", "专员报名");
		TaskDetailRelDateActivity dates = Robolectric.buildActivity(TaskDetailRelDateActivity.class, intent).setup().get();
		loaded(dates);
		GridView calendar = (GridView) dates.findViewById(R.id.calendar);
		List<JSONObject> picked = ((DaySelectedAdapter) ((GridView) dates.findViewById(R.id.gridViewDaySelected)).getAdapter()).getList();
		// there is the arrow to the other month and back is the arrow home; they swap when the
		// open days lie in the next month.
		int there = R.id.right, back = R.id.left;
		if (openDay(calendar) < 0) { // no day left open this month: the task goes on in the next
			click(dates, R.id.right);
			loaded(dates);
			there = R.id.left;
			back = R.id.right;
		}
		// A day picked in one month is dropped on moving to the other, so the submit adds nothing.
		calendar.performItemClick(null, openDay(calendar), 0);
		click(dates, there);
		loaded(dates);
		click(dates, R.id.submit);
		assertTrue(picked.isEmpty());

		click(dates, back);
		loaded(dates);
		calendar.performItemClick(null, openDay(calendar), 0);
		// Switching the role clears the pick in the same way.
		click(dates, R.id.radioButton1);
		loaded(dates);
		click(dates, R.id.submit);
		assertTrue(picked.isEmpty());

		// openDay() is run again because picks and reloads change the cells. Only a day picked in
		// the shown month and role is kept, and it matches the cell's id and the shown date.
		int day = openDay(calendar);
		calendar.performItemClick(null, day, 0);
		click(dates, R.id.submit);
		assertEquals(1, picked.size());
		JSONObject cell = (JSONObject) calendar.getAdapter().getItem(day);
		assertEquals(cell.getString("id"), picked.get(0).getString("id"));
		assertEquals(text(dates, R.id.dateday), picked.get(0).getString("date"));
	}

	/** The first day of the shown month that can be picked, or -1. */
	static int openDay(GridView calendar) throws JSONException {
		for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
			JSONObject day = (JSONObject) calendar.getAdapter().getItem(i);
			// A cell is open when it has data, canreg is the string "true" and isreg is false.
			if (day.getBoolean("hasData") && day.getString("canreg").equals("true") && !day.getBoolean("isreg")) {
				return i;
			}
		}
		return -1;
	}

	/** Waits, with the main looper left still, until the named class's worker threads are done. */
	static void finished(String worker) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Matches only threads whose own class name starts with the prefix, such as an inner
		// Thread subclass. A plain Thread running an inner Runnable is not seen. The wait gives up
		// after 10 s, polling every 30 ms.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(worker))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
		}
	}

	/**
	 * Kept so a test can drive Home's lifecycle after setup.
	 */
	private ActivityController<HomeActivity> homeScreen;

	/** Home as the seeded member 李明. */
	HomeActivity home() {
		liming();
		homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		return homeScreen.get();
	}

	/** waitFor, with the main looper's clock running too, for the screens' delayed refreshes. */
	static void settle(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each try advances the main looper by 100 ms, so a posted 5 s delay is reached after
			// about 50 tries.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	static PullToRefreshListView pull(View screen) {
		// The list container's first child is the pull-to-refresh list.
		return (PullToRefreshListView) ((ViewGroup) screen.findViewById(R.id.listTaskView)).getChildAt(0);
	}

	static ZKQAdapter adapter(PullToRefreshListView pull) {
		// The ListView wraps ZKQAdapter in a HeaderViewListAdapter for its header and footer;
		// unwrapping it gives the data rows.
		return (ZKQAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** No refresh under way: the pull header is hidden. */
	static boolean idle(PullToRefreshListView pull) {
		// Child 0 of the pull list is read as its header.
		return pull.getChildAt(0).getVisibility() == View.GONE;
	}

	static List<String> names(ZKQAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (JSONObject row : adapter.getList()) {
			names.add(row.optString("name"));
		}
		return names;
	}

	static int centreX(View view) {
		// The integer midpoint of the left and right edges, e.g. 100 and 381 give 240.
		return (view.getLeft() + view.getRight()) / 2;
	}

	/** A finger drawn down (or up) the view from fromY to toY. */
	static void drag(View view, float fromY, float toY) {
		// All events share down time t. The moves at +50 and +100 ms reach the midpoint and then
		// toY, e.g. 10, 205, 400, and the lift comes at +150 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, toY, 0));
	}

	/** The list scrolled to its last row and come to rest there. */
	static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2); // the last row; the footer below it takes no selection
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Calls the list's idle scroll handler directly, as a scroll coming to rest would.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps a filter of the tab, picks the value in ConditionActivity and hands its result back to Home. */
	static void choose(HomeActivity home, int filter, int requestCode, String value) {
		home.findViewById(filter).performClick();
		// The request code is checked before ConditionActivity is built from the same intent.
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		ConditionActivity condition = Robolectric.buildActivity(ConditionActivity.class, request.intent).setup().get();
		ListView list = (ListView) condition.findViewById(R.id.list);
		int i = 0;
		// Scans the rows' maps for the Text value; the list must contain it.
		while (!value.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("Text"))) {
			i++;
		}
		list.performItemClick(null, i, 0);
		back(home, condition);
	}

	static void enterPassword(HomeActivity home, String password) {
		home.findViewById(R.id.shortWay).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) window.getContentView().findViewById(R.id.editPassword)).setText(password);
	}

	/** Waits for the tab's list and opens the named task's detail from its row. */
	TaskDetailActivity openFromList(HomeActivity home, String name) throws Exception {
		PullToRefreshListView pull = pull(home.findViewById(R.id.tabFindTask));
		ZKQAdapter tasks = adapter(pull);
		settle(() -> tasks.getList().size() == 6);
		// The name's index in the adapter is used as the list position to click.
		pull.getRefreshableView().performItemClick(null, names(tasks).indexOf(name), 0);
		TaskDetailActivity detail = next(home, TaskDetailActivity.class);
		// The detail is ready once its title shows the name and loading is hidden.
		settle(() -> text(detail, R.id.textName).equals(name) && !detail.loading.isShowing());
		return detail;
	}
}
