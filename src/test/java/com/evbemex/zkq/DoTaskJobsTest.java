/*
 * Takes a member through tasks from Home's second tab: paged listing, detail states, sign-in and
 * sign-out with location reports, cancel, map and dial, and the work screens for QR codes, leads,
 * shops and photos, together with editing customers. detail() opens a named task, signIn() moves
 * it into the signed-in state, and work() picks a row of the work list, after which each test
 * fills a form and checks the toast and the customer list. Location values come from system
 * properties set by place() and cleared after every test.
 */
package com.evbemex.zkq;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.zkq.adapter.DoTaskAdapter;
import com.evbemex.zkq.dao.DoTaskMembersMapDAO;
import com.evbemex.zkq.service.ZKQService;
import com.evbemex.zkq.view.CameraInterface;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import backend.BackendServer;

/** The member's side of doing a task, from HomeActivity's second tab (TabDoTask). */
@RunWith(RobolectricTestRunner.class)
public class DoTaskJobsTest extends AppTest {

	/**
	 * System property keys for latitude, longitude, city and address; place() fills them in this
	 * order.
	 */
	static final String[] PLACE = { "zkq.location.lat", "zkq.location.lng", "zkq.location.city", "zkq.location.address" };

	@Before
	public void liMingLoggedIn() {
		// Tests that need another member overwrite this user with member() before opening Home.
		liming();
	}

	@After
	public void noPlace() {
		// Cleared after every test so a location set by place() never leaks into the next one.
		for (String key : PLACE) {
			System.clearProperty(key);
		}
	}

	static void place() {
		// Each value goes with the key at the same index in PLACE.
		String[] values = { "39.9088", "116.4606", "北京", "北京市朝阳区国贸商城B1层" };
		for (int i = 0; i < PLACE.length; i++) {
			System.setProperty(PLACE[i], values[i]);
		}
	}

	ListView taskList() {
		// The tab's list box holds the pull-to-refresh wrapper as its first child, and the inner
		// ListView is taken from it.
		ViewGroup box = (ViewGroup) home.findViewById(R.id.tabDoTask).findViewById(R.id.listTaskView);
		return ((PullToRefreshListView) box.getChildAt(0)).getRefreshableView();
	}

	DoTaskAdapter tasks() {
		// The list adapter is wrapped because the list has a footer, so the task adapter is
		// unwrapped to reach its data.
		return (DoTaskAdapter) ((HeaderViewListAdapter) taskList().getAdapter()).getWrappedAdapter();
	}

	/** Waits for the tab's pull-down refresh (it starts 500 ms late) to list count tasks. */
	void tab(int count) throws Exception {
		// Idling 600 ms gets past the 500 ms delay before the refresh starts.
		ShadowLooper.idleMainLooper(600, MILLISECONDS);
		// Waits for an exact count, so the reply for a different page size would time out.
		waitFor(() -> tasks().getList().size() == count);
	}

	/** Scrolls the list to its last row, where the pull-to-refresh list loads the next page. */
	void scrollToEnd() {
		ListView list = taskList();
		// The count includes the footer row, so count minus 2 is the last task; for example, with
		// 2 tasks the count is 3 and position 1 is selected.
		list.setSelection(list.getCount() - 2);
		// Gives the list time to settle before it is told scrolling has stopped.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	DoTaskDetailActivity detail(String taskName) throws Exception {
		// Builds a fresh Home each time, so home always refers to the one that opened the detail.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.radioDoTask).performClick();
		ShadowLooper.idleMainLooper(600, MILLISECONDS);
		// hasData is enough because the task is looked up by name rather than by position.
		waitFor(() -> tasks().hasData());
		for (int i = 0; i < tasks().getList().size(); i++) {
			if (tasks().getList().get(i).getString("name").equals(taskName)) {
				// Positions match list indices because the list has no header row; if no name
				// matches, nothing is clicked and next() fails.
				taskList().performItemClick(null, i, 0);
			}
		}
		DoTaskDetailActivity detail = next(home, DoTaskDetailActivity.class);
		loaded(detail);
		return detail;
	}

	/** Signs in on the detail page; the page then opens the work list itself. */
	static void signIn(DoTaskDetailActivity detail) throws Exception {
		// Signing in is a request, and loaded() waits until its reply has switched the page.
		detail.findViewById(R.id.reSignIn).performClick();
		loaded(detail);
		// linearLayout3 is the signed-in set of buttons.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout3).getVisibility());
		// Taking the intent off the queue here lets a later next() on the detail see the next
		// screen instead.
		assertEquals(DoTaskCollectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** "做任务" on a signed-in task, then the row of the work list named type. */
	static <T extends Activity> T work(DoTaskDetailActivity detail, String type, Class<T> screen) {
		// rebutton4 is the page's work button; it opens the work list.
		detail.findViewById(R.id.rebutton4).performClick();
		DoTaskCollectActivity collect = next(detail, DoTaskCollectActivity.class);
		ListView rows = (ListView) collect.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is rendered afresh so its type label can be read without a layout pass.
			View row = rows.getAdapter().getView(i, null, rows);
			if (text(row, R.id.labType).equals(type)) {
				// Every row whose label matches is clicked; next() then takes the first screen
				// started.
				rows.performItemClick(row, i, i);
			}
		}
		return next(collect, screen);
	}

	static DoTaskMyCustomerActivity customers(Activity form) throws Exception {
		form.findViewById(R.id.imgMyCus).performClick();
		DoTaskMyCustomerActivity mine = next(form, DoTaskMyCustomerActivity.class);
		loaded(mine);
		return mine;
	}

	static String cell(ListView rows, int row, int id) {
		// Rendering the row afresh reflects the adapter's current data, even after a reload.
		return text(rows.getAdapter().getView(row, null, rows), id);
	}

	@Test
	public void tabListsRegisteredTasksPageByPageAndOpensOne() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The page size is set before the tab loads, so the first fetch returns 2 tasks and the
		// scroll fetches the next 2.
		tasks().pagesize = 2;
		home.findViewById(R.id.radioDoTask).performClick();
		tab(2);
		scrollToEnd();
		waitFor(() -> tasks().getList().size() == 4);
		assertEquals("国际展览中心冬季展会礼仪", tasks().getList().get(0).getString("name"));
		// A third page is empty, so the footer reports that there is no more data and the list
		// stays at 4.
		scrollToEnd();
		// With 4 tasks at positions 0 to 3, position 4 is the footer; its first child holds the
		// text.
		TextView footer = (TextView) ((ViewGroup) taskList().getAdapter().getView(4, null, taskList())).getChildAt(0);
		waitFor(() -> footer.getText().toString().equals("没有更多数据了"));
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(4, tasks().getList().size());

		taskList().performItemClick(null, 0, 0);
		DoTaskDetailActivity detail = next(home, DoTaskDetailActivity.class);
		// The registration id reaches the detail as an intent extra.
		assertEquals("5007", detail.getIntent().getStringExtra("regid"));
		loaded(detail);
		assertEquals("国际展览中心冬季展会礼仪", text(detail, R.id.textName));
		// linearLayout1 is the state shown for a task that has not yet begun.
		ViewGroup notBegun = (ViewGroup) detail.findViewById(R.id.linearLayout1);
		assertEquals(View.VISIBLE, notBegun.getVisibility());
		assertEquals("任务未开始", ((TextView) notBegun.getChildAt(0)).getText().toString());
	}

	@Test
	public void signInStartsLocationReportsAndSignOutStopsThem() throws Exception {
		DoTaskDetailActivity detail = detail("美团外卖关注公众号");
		// Before sign-in, linearLayout2 holds the sign-in controls.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout2).getVisibility());
		signIn(detail);
		// Sign-in starts the location service, addressed by an action equal to the service class
		// name.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ZKQService.class.getName(), service.getAction());

		place();
		// Creating the service with the place properties set is what makes a location report reach
		// the backend.
		Robolectric.buildService(ZKQService.class, service).create();
		// The DAO is called directly from the test thread until the stored location carries the
		// latitude.
		waitFor(() -> new DoTaskMembersMapDAO().getBeeLocation("10001", "10001", "104").contains("39.9088"));
		JSONObject bee = new JSONObject(new DoTaskMembersMapDAO().getBeeLocation("10001", "10001", "104")).getJSONObject("bee");
		// X holds the longitude: place() set 116.4606, and the same number comes back.
		assertEquals(116.4606, bee.getDouble("X"), 1e-9);

		// rebutton5 signs the member out.
		detail.findViewById(R.id.rebutton5).performClick();
		loaded(detail);
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout2).getVisibility());
		// Sign-out stops the very service intent that sign-in started.
		assertEquals(service, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void signInWithoutTeamAsksToContactManager() throws Exception {
		// This member has no team, so sign-in is refused with a dialog.
		member("10005", "赵敏", "13500135000", false);
		DoTaskDetailActivity detail = detail("万科翡翠园案场拉访");
		detail.findViewById(R.id.reSignIn).performClick();
		loaded(detail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("暂无团队归属，请联系您的专员。", shadowOf(dialog).getMessage().toString());
		// The page keeps its sign-in controls after the refusal.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout2).getVisibility());
	}

	@Test
	public void cancelWarnsOfLostExperienceAndTaskLeavesList() throws Exception {
		DoTaskDetailActivity detail = detail("美团外卖关注公众号");
		// the warning text comes from a second request started with the page
		waitFor(() -> {
			detail.findViewById(R.id.reCancle).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (shadowOf(d).getMessage().toString().startsWith("任务开始前")) {
				return true;
			}
			d.dismiss();
			return false;
		});
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// The task starts in 0 hours and cancelling costs 10 experience points, both from the
		// seeded data.
		assertEquals("任务开始前0小时 ，取消任务会扣除10经验值。\n是否取消任务？", shadowOf(warning).getMessage().toString());
		confirm();
		waitFor(() -> detail.isFinishing());
		assertEquals("取消成功，扣除10经验值", ShadowToast.getTextOfLatestToast());

		// The cancel result returns to Home, which reloads the tab.
		back(home, detail);
		// There are 4 tasks before cancelling and 3 afterwards, and the cancelled one must be
		// gone.
		tab(3);
		for (JSONObject task : tasks().getList()) {
			assertFalse(task.getString("name").equals("美团外卖关注公众号"));
		}
	}

	@Test
	public void detailShowsPlaceOnMapAndDialsServicePhone() throws Exception {
		DoTaskDetailActivity detail = detail("美团外卖关注公众号");
		detail.findViewById(R.id.tastAddres).performClick();
		TaskDetialMapActivity map = next(detail, TaskDetialMapActivity.class);
		// The coordinates travel to the map screen as string extras.
		assertEquals("116.4605", map.getIntent().getStringExtra("longitude"));
		assertEquals("39.9087", map.getIntent().getStringExtra("latitude"));
		// The map container holds exactly one child, the map view.
		assertEquals(1, ((ViewGroup) map.findViewById(R.id.bmapView)).getChildCount());

		assertEquals("010-60000004", text(detail, R.id.textPhone));
		detail.findViewById(R.id.servicephone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The service phone opens the dialer and does not place a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000004", dial.getDataString());
	}

	@Test
	public void publicNumberTaskShowsItsQrCodeAndFigures() throws Exception {
		DoTaskDetailActivity detail = detail("美团外卖关注公众号");
		signIn(detail);
		DoTaskInstallAppActivity qr = work(detail, "关注公众号", DoTaskInstallAppActivity.class);
		loaded(qr);
		// The followed count and the target come from the task's reply.
		assertEquals("12", text(qr, R.id.textAtten));
		assertEquals("80", text(qr, R.id.textAim));
		ViewPager pager = (ViewPager) qr.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		// The pager adds its page only after a layout pass, so the looper is idled before child 0
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals("关注公众号", ((TextView) pager.getChildAt(0).findViewById(R.id.testType)).getText().toString());
	}

	@Test
	public void leadFormAddsCustomerWithDatesAndMyCustomersListsIt() throws Exception {
		// This member is registered for the lead task.
		member("10002", "王芳", "13900139000", false);
		DoTaskDetailActivity detail = detail("万科翡翠园案场拉访");
		DoTaskLiuDianActivity form = work(detail, "客户留电", DoTaskLiuDianActivity.class);
		type(form, R.id.editName, "林女士");
		type(form, R.id.editPhone, "13712345678");
		form.findViewById(R.id.female).performClick();
		form.findViewById(R.id.btnDateA).performClick();
		// Picking a date opens a separate screen whose result is returned to the form by back().
		DateSelectActivity date = next(form, DateSelectActivity.class);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2027, 0, 8);
		date.findViewById(R.id.submit).performClick();
		back(form, date);
		// DatePicker months count from zero, so month 0 is shown as 01.
		assertEquals("2027-01-08", text(form, R.id.btnDateA));

		form.findViewById(R.id.submint).performClick();
		loaded(form);
		// After a successful add the form is emptied, ready for the next customer.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.editName));
		// the next customer is sent with no dates unless new ones are picked
		assertNull(ReflectionHelpers.getField(form, "dateA"));

		// The new customer comes first in the member's customer list.
		ListView rows = (ListView) customers(form).findViewById(R.id.list);
		assertEquals("林女士", cell(rows, 0, R.id.textName));
		assertEquals("女", cell(rows, 0, R.id.textSex));
		assertEquals("13712345678", cell(rows, 0, R.id.textPhone));
	}

	@Test
	public void leadFormRefusesMissingNameBadPhoneAndKnownCustomer() throws Exception {
		member("10002", "王芳", "13900139000", false);
		DoTaskLiuDianActivity form = work(detail("万科翡翠园案场拉访"), "案场拉访", DoTaskLiuDianActivity.class);
		// The first two refusals come from checks made before any request, so no loaded() is
		// needed.
		form.findViewById(R.id.submint).performClick();
		assertEquals("用户名必填", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editName, "陈先生");
		type(form, R.id.editPhone, "138111");
		form.findViewById(R.id.submint).performClick();
		// A 6-digit phone fails the length check.
		assertEquals("电话位数不对", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editPhone, "13811112222");
		form.findViewById(R.id.submint).performClick();
		// A phone with the right length is sent, and the backend reports that the customer is
		// already registered.
		loaded(form);
		assertEquals("该客户已登记", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopFormAsksForTaskFieldsAndAddsShop() throws Exception {
		DoTaskDetailActivity detail = detail("京东便利店商户拓展");
		signIn(detail);
		DoTaskLiuDian1Activity form = work(detail, "商户拓展", DoTaskLiuDian1Activity.class);
		loaded(form);
		// The shop task's field list must have loaded first; an empty form is refused with the
		// first field, the city.
		form.findViewById(R.id.submint).performClick();
		assertEquals("城市必填", ShadowToast.getTextOfLatestToast());
		String[] values = { "北京", "海淀区", "五道口", "海淀区成府路28号", "快客便利店", "钱经理", "13600001111", "010-62001234",
				"京东新通路", "JD0500" };
		int[] ids = { R.id.editCity, R.id.editRegion, R.id.editArea, R.id.editAddress, R.id.editShopName, R.id.editShopPerson,
				R.id.editContractPhone, R.id.editShopPhone, R.id.editCom, R.id.editPersonNum };
		// Values and field ids are parallel arrays, typed in the same order.
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], values[i]);
		}
		form.findViewById(R.id.radioM).performClick();
		form.findViewById(R.id.submint).performClick();
		// With only radioM picked, the form still asks for the cooperation intent; radioY and
		// radioXJ then let it through.
		assertEquals("合作意向必填", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.radioY).performClick();
		form.findViewById(R.id.radioXJ).performClick();
		form.findViewById(R.id.submint).performClick();
		loaded(form);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// the emptied form is checked against the task's fields again
		form.findViewById(R.id.submint).performClick();
		assertEquals("城市必填", ShadowToast.getTextOfLatestToast());

		ListView rows = (ListView) customers(form).findViewById(R.id.list);
		// The seeded shop customer plus the new one make 2, with the new one at row 0.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("钱经理", cell(rows, 0, R.id.textName));
	}

	@Test
	public void photoIsTakenUploadedWithPlaceAndListed() throws Exception {
		// The place is set before opening, so the photo record carries the address.
		place();
		DoTaskDetailActivity detail = detail("美团外卖关注公众号");
		signIn(detail);
		DoTaskPicActivity pics = work(detail, "现场照片", DoTaskPicActivity.class);
		loaded(pics);
		AdapterView<?> grid = (AdapterView<?>) pics.findViewById(R.id.picGrid);
		// The last grid cell opens the camera: 1 photo plus that cell makes 2, and after the
		// upload 2 photos plus that cell make 3.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 0);
		TakePhotoActivity photo = next(pics, TakePhotoActivity.class);
		// the camera opens on a worker thread and the screen shows no sign of it; Robolectric's camera
		// then hands over an empty picture, which takes the same file, upload and record path
		waitFor(() -> ReflectionHelpers.<Boolean>getField(photo, "isPreviewing"));
		// Taking the shot turns the button into a retake button.
		photo.findViewById(R.id.shot).performClick();
		assertEquals("重拍", text(photo, R.id.shot));
		photo.findViewById(R.id.upload).performClick();
		// A successful upload finishes the camera screen.
		waitFor(() -> photo.isFinishing());

		back(pics, photo);
		loaded(pics);
		assertEquals(3, grid.getAdapter().getCount());
		boolean found = false;
		// Only the first 2 cells are photos, and one of them must carry the address set by
		// place().
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			found |= ((TextView) cell.findViewById(R.id.textAddress)).getText().toString().equals("北京市朝阳区国贸商城B1层");
		}
		assertTrue(found);

		// with the server away the upload comes back empty: the dialog closes and the screen stays
		grid.performItemClick(null, 2, 0);
		started = shadowOf(pics).getNextStartedActivity();
		// The controller is kept so the screen's lifecycle can be driven to destroy below.
		ActivityController<TakePhotoActivity> screen = Robolectric.buildActivity(TakePhotoActivity.class, started).setup();
		TakePhotoActivity again = screen.get();
		waitFor(() -> ReflectionHelpers.<Boolean>getField(again, "isPreviewing"));
		again.findViewById(R.id.shot).performClick();
		BackendServer.stop();
		again.findViewById(R.id.upload).performClick();
		// The upload dialog closes when the empty reply comes back, and the screen stays open.
		loaded(again);
		assertFalse(again.isFinishing());
		// leaving the screen gives the camera back
		Camera camera = ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera");
		again.findViewById(R.id.imageBack).performClick();
		// The back tap alone does not run the lifecycle under Robolectric, so pause, stop and
		// destroy are driven here.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void visitCustomerEditedShowsInMyCustomers() throws Exception {
		member("10002", "王芳", "13900139000", false);
		DoTaskMyCustomerActivity mine = customers(work(detail("万科翡翠园案场拉访"), "案场拉访", DoTaskLiuDianActivity.class));
		ListView rows = (ListView) mine.findViewById(R.id.list);
		// The row is rendered afresh; its update button opens the edit screen.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnUpdate).performClick();
		DoTaskUpdateCustomerActivity edit = next(mine, DoTaskUpdateCustomerActivity.class);
		// The edit form opens filled with the row's customer.
		assertEquals("陈先生", text(edit, R.id.editName));
		type(edit, R.id.editName, "陈总");
		edit.findViewById(R.id.submint).performClick();
		loaded(edit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The edit's result makes the list screen reload, and loaded() waits for that reply.
		back(mine, edit);
		loaded(mine);
		assertEquals("陈总", cell(rows, 0, R.id.textName));
	}

	@Test
	public void shopCustomerEditedShowsInMyCustomers() throws Exception {
		DoTaskDetailActivity detail = detail("京东便利店商户拓展");
		signIn(detail);
		DoTaskMyCustomerActivity mine = customers(work(detail, "商户拓展", DoTaskLiuDian1Activity.class));
		ListView rows = (ListView) mine.findViewById(R.id.list);
		// The seeded shop customer sits at row 0.
		assertEquals("周老板", cell(rows, 0, R.id.textName));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnUpdate).performClick();
		DoTaskUpdateCustomer1Activity edit = next(mine, DoTaskUpdateCustomer1Activity.class);
		// This edit screen loads the task's field list before showing the shop.
		loaded(edit);
		assertEquals("好邻居便利店", text(edit, R.id.editShopName));
		type(edit, R.id.editShopPerson, "周经理");
		edit.findViewById(R.id.submint).performClick();
		loaded(edit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		back(mine, edit);
		loaded(mine);
		assertEquals("周经理", cell(rows, 0, R.id.textName));

		// opened without network the field list never comes; with the network back, submit still saves
		ConnectivityManager net = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the new screen never fetches its field list; the network comes
		// back before submit.
		shadowOf(net).setActiveNetworkInfo(null);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnUpdate).performClick();
		DoTaskUpdateCustomer1Activity offline = next(mine, DoTaskUpdateCustomer1Activity.class);
		shadowOf(net).setActiveNetworkInfo(online);
		offline.findViewById(R.id.submint).performClick();
		loaded(offline);
		// Saving still goes through without the field list.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}
}
