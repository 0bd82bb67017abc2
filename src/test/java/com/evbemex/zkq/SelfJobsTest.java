/*
 * Tests the third tab of HomeActivity and the screens it opens: profile and levels, daily sign-in,
 * profile settings, my tasks, applying to be an assistant, and about. The AppTest helpers next,
 * click, type and back move between screens. The expected strings join the texts of several views
 * with single spaces, in the order their ids are given. The static helpers settings, myTasks and
 * doneTask chain these steps, so each test starts from the screen it needs. Profile, password and
 * summary changes go through the backend, so later reads in the same test see the new values.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.CopyOfHttpUtil;

/** HomeActivity's third tab (TabSelf): profile, sign-in, settings, my tasks, applying, about. */
@RunWith(RobolectricTestRunner.class)
public class SelfJobsTest extends AppTest {

	static SelfSetActivity settings() throws Exception {
		// The settings screen is opened by tapping the header image on the self tab.
		return fromSelfTab(R.id.imageHeader, SelfSetActivity.class);
	}

	@Test
	public void selfTabShowsProfileLevelsAndBalanceAndTheLevelDescription() throws Exception {
		liming();
		selfTab();
		assertEquals("李明 V4 V2 680/240 220元 您已是专员", text(home, R.id.userName, R.id.textLevelBee, R.id.textLevelBigBee,
				R.id.textExperience, R.id.textCash, R.id.textApply));

		RankDesActivity rank = next(click(home, R.id.linearLayoutLevel), RankDesActivity.class);
		assertEquals("V4 V2 680 240", text(rank, R.id.beeV, R.id.bigbeeV, R.id.beeE, R.id.bigbeeE));
		// The big-bee line is visible for this member, whose big-bee level is V2.
		assertEquals(View.VISIBLE, rank.findViewById(R.id.lineBigbee).getVisibility());
	}

	@Test
	public void dailySignInOnceADay() throws Exception {
		liming();
		selfTab();
		// Experience goes from 680 to 685, so one sign-in here is worth 5. A second tap on the
		// same day only gives a toast.
		click(home, R.id.btnSign);
		loaded(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutHasSign).getVisibility());
		assertEquals("685/240", text(home, R.id.textExperience));
		click(home, R.id.btnSign);
		toast("今天已经签到过了，明天再来吧");
		// Selecting the tab again reloads it, and the sign-in row is then gone.
		click(home, R.id.radioSelf);
		loaded(home);
		assertEquals(View.GONE, home.findViewById(R.id.linearLayoutSign).getVisibility());
	}

	@Test
	public void loggedOutATapOpensLoginAndAfterLoginTheTabShowsTheMember() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loaded(home);
		click(home, R.id.radioSelf); // asks for a login as in AccountJobsTest's guest test
		click(home, R.id.myTask);
		// The first started-for-result comes from the tab tap and is skipped. The second, from the
		// my-task tap, is the login request with code 6.
		shadowOf(home).getNextStartedActivityForResult();
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(6, asked.requestCode);

		// The login screen is built from that requested intent, so it receives what home sent.
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class, asked.intent).setup().get();
		logIn(login, "13800138000", "123456");
		waitFor(() -> login.isFinishing());
		// A successful login starts a new HomeActivity, which replaces the home field.
		home = next(login, HomeActivity.class);
		loaded(home);
		click(home, R.id.radioSelf);
		loaded(home);
		assertEquals("李明 220元", text(home, R.id.userName, R.id.textCash));
	}

	@Test
	public void avatarPickedCroppedAndUploaded() throws Exception {
		SelfSetActivity set = settings();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(set, R.id.uploadHeader);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buttonPhoto)
				.performClick();
		// The popup's photo button starts the gallery pick with request code 1. Returning a
		// content Uri leads the screen to start the crop action.
		IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries a 200x200 bitmap under "data", and that bitmap is what gets
		// uploaded.
		shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		toast("修改成功");
		String url = app().getCurrentUser().getAvatarurl();
		// The new avatar URL must begin with the API base where "/api/" is replaced by
		// "/files/up"; for example, a base ending in /api/ gives one ending in /files/up.
		assertTrue(url, url.startsWith(CopyOfHttpUtil.uriAPI.replace("/api/", "/files/up")));
	}

	/** One edit screen of the settings: save value there and come back. */
	static void edit(SelfSetActivity set, int row, Class<? extends BaseActivity> type, int field, String value) throws Exception {
		// Opens the editor for that settings row, saves the value, checks the success toast and
		// returns to settings through the editor's back image.
		BaseActivity e = next(click(set, row), type);
		type(e, field, value);
		click(e, R.id.submit);
		loaded(e);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		back(set, click(e, R.id.imageBack));
	}

	@Test
	public void nameSchoolHobbyIntroductionAndFreeTimeAreSaved() throws Exception {
		SelfSetActivity set = settings();
		assertEquals("北京大学", text(set, R.id.textSchool));
		PersonalSetNameActivity name = next(click(set, R.id.setName), PersonalSetNameActivity.class);
		// An empty name is refused by a toast before any request.
		type(name, R.id.editName, "");
		click(name, R.id.submit);
		assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
		edit(set, R.id.setName, PersonalSetNameActivity.class, R.id.editName, "李小明");
		edit(set, R.id.school, PersonalSetSchoolActivity.class, R.id.editSchool, "清华大学");
		edit(set, R.id.hobby, PersonalSetInterestActivity.class, R.id.editHobby, "游泳");
		edit(set, R.id.introduce, PersonalSetIntroduceActivity.class, R.id.editIntroduce, "五年地推经验");
		PersonalSetFreeTimeActivity free = next(click(set, R.id.freeTime), PersonalSetFreeTimeActivity.class);
		// Choosing the working-days row sets the free-time value shown in settings after saving.
		click(free, R.id.relworkday);
		click(free, R.id.submit);
		loaded(free);
		back(set, click(free, R.id.imageBack));
		assertEquals("李小明 清华大学 游泳 五年地推经验 工作日",
				text(set, R.id.textName, R.id.textSchool, R.id.textHobby, R.id.textIntro, R.id.textFreeTime));

		// Back on home, the reload shows the new name, so the home tab reads the saved profile.
		back(home, click(set, R.id.imageBack));
		loaded(home);
		assertEquals("李小明", text(home, R.id.userName));

		// Opened without a network the profile never loads; a field still opens its editor, empty.
		shadowOf((ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SelfSetActivity offline = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
		assertEquals("", next(click(offline, R.id.hobby), PersonalSetInterestActivity.class).getIntent().getStringExtra("data"));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		PersonalSetChangePasswordActivity pw = next(click(settings(), R.id.setPassword), PersonalSetChangePasswordActivity.class);
		type(pw, R.id.oldPassword, "000000");
		type(pw, R.id.newPassword, "654321");
		type(pw, R.id.rePassword, "65432");
		click(pw, R.id.submit);
		// A confirmation that does not match is caught locally, so its toast is read at once. The
		// wrong old password is only known after the server answers.
		assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(pw, R.id.rePassword, "654321");
		click(pw, R.id.submit);
		toast("原密码错误");
		type(pw, R.id.oldPassword, "123456");
		click(pw, R.id.submit);
		toast("修改成功");
		// Replacing the user with a blank User logs out locally, and logging in again with the new
		// password must succeed.
		app().setUser(new User());
		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class).setup().get();
		logIn(login, "13800138000", "654321");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void logOutLeavesNoUserAndReturnsToLogin() throws Exception {
		SelfSetActivity set = settings();
		click(set, R.id.logout);
		// Confirming the dialog logs out, and the application's user is left with a null id.
		confirm();
		assertNull(app().getCurrentUser().getId());
		back(home, set);
		// After settings returns, home starts the login screen and finishes itself.
		HLoginActivity login = next(home, HLoginActivity.class);
		assertFalse(login.isFinishing());
		assertTrue(home.isFinishing());
	}

	static MyTaskActivity myTasks() throws Exception {
		return fromSelfTab(R.id.myTask, MyTaskActivity.class);
	}

	@Test
	public void favouriteDeletedFromMyTasks() throws Exception {
		MyTaskActivity my = myTasks();
		ListView list = (ListView) my.findViewById(R.id.listTask);
		assertEquals(2, list.getAdapter().getCount());
		// The long-click listener is called directly with a null view. Confirming its dialog
		// deletes the favourite, so one task remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		loaded(my);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The remaining task opens its detail with taskpointid 106, passed as a long.
		assertEquals(106L, next(my, TaskDetailActivity.class).getIntent().getLongExtra("taskpointid", 0));
	}

	static MyTaskHasDoActivity doneTask() throws Exception {
		MyTaskActivity my = myTasks();
		// radioButton2 switches the list to finished tasks, and the list must reload before its
		// first row is opened.
		click(my, R.id.radioButton2);
		loaded(my);
		((ListView) my.findViewById(R.id.listTask)).performItemClick(null, 0, 0);
		MyTaskHasDoActivity done = next(my, MyTaskHasDoActivity.class);
		loaded(done);
		return done;
	}

	static View row(MyTaskHasDoActivity done, int i) {
		ListView list = (ListView) done.findViewById(R.id.list);
		// Builds a fresh row from the adapter with no convertView, so it needs no layout. Clicks
		// on it reach the listeners the adapter attaches.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void doneTaskShowsItsMembers() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		// started carries taskexecid 5008 for the finished task that was opened.
		assertEquals("5008", started.getStringExtra("taskexecid"));
		assertEquals("链家社区广告派单 管理任务", text(done, R.id.textName, R.id.textDoTaskType));
		assertEquals(2, ((ListView) done.findViewById(R.id.list)).getAdapter().getCount());
		View fang = row(done, 0);
		assertEquals("王芳 800 18", text(fang, R.id.textName, R.id.textPD, R.id.textLD));
	}

	@Test
	public void aMembersPhotosAndTrack() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		row(done, 0).findViewById(R.id.btnDetail).performClick();
		MyTaskHasDoDetailSelectActivity one = next(done, MyTaskHasDoDetailSelectActivity.class);
		assertEquals("王芳", text(one, R.id.textName));
		DoTaskPicActivity pics = next(click(one, R.id.relPic), DoTaskPicActivity.class);
		loaded(pics);
		assertEquals(1, ((GridView) pics.findViewById(R.id.picGrid)).getAdapter().getCount());
		DoTaskMemberMapActivity track = next(click(one, R.id.relTrack), DoTaskMemberMapActivity.class);
		// The track map has at least three children once the member's track has loaded.
		waitFor(() -> ((ViewGroup) track.findViewById(R.id.bmapView)).getChildCount() >= 3);

		// a tap on the row opens the track with the task's id
		ListView list = (ListView) done.findViewById(R.id.list);
		// A tap on row 1 opens the track directly, and its map carries the task's id 108.
		list.performItemClick(null, 1, 1);
		DoTaskMemberMapActivity other = next(done, DoTaskMemberMapActivity.class);
		assertEquals("108", other.getMap().get("taskid"));
		waitFor(() -> ((ViewGroup) other.findViewById(R.id.bmapView)).getChildCount() >= 3);
	}

	@Test
	public void anUnratedMemberOpensTheRatingScreen() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		row(done, 1).findViewById(R.id.btnComm).performClick();
		DoTaskCommentActivity rate = next(done, DoTaskCommentActivity.class);
		loaded(rate);
		// rating there is ManagerJobsTest's job
		ListView list = (ListView) rate.findViewById(R.id.list);
		// Row 1 is built from the adapter, and its button is visible, so that member has not been
		// rated yet.
		View wei = list.getAdapter().getView(1, null, list);
		assertEquals("张伟", text(wei, R.id.textName));
		assertEquals(View.VISIBLE, wei.findViewById(R.id.btn).getVisibility());
	}

	@Test
	public void managerEditsTheTaskSummary() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		DoTaskSummaryActivity sum = next(click(done, R.id.textSumm), DoTaskSummaryActivity.class);
		// The summary editor opens filled with the summary currently shown.
		assertEquals(text(done, R.id.textSumm), text(sum, R.id.editSummary));
		type(sum, R.id.editSummary, "已交接");
		click(sum, R.id.submit);
		loaded(sum);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After returning, the finished-task screen reloads and shows the edited summary.
		back(done, click(sum, R.id.imageBack));
		loaded(done);
		assertEquals("已交接", text(done, R.id.textSumm));
	}

	@Test
	public void aV3MemberAppliesToBeAnAssistant() throws Exception {
		member("10002", "王芳", "13900139000", false);
		selfTab();
		// A V3 member is told on the tab that applying is open.
		assertEquals("您已可以申请专员", text(home, R.id.textApply));
		ApplyAssistantActivity apply = next(click(home, R.id.applyAssistant), ApplyAssistantActivity.class);
		loaded(apply);
		assertEquals("V3", text(apply, R.id.textLevelBee));
		click(apply, R.id.submit);
		loaded(apply);
		Button submit = (Button) apply.findViewById(R.id.submit);
		// After submitting, the button shows the pending label. A screen rebuilt from the started
		// intent keeps submit disabled, so the pending state comes from the server.
		assertEquals("审批中", submit.getText().toString());
		loaded(apply = Robolectric.buildActivity(ApplyAssistantActivity.class, started).setup().get());
		assertFalse(apply.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void belowV3ApplyingIsLockedAndAnAssistantIsToldSo() throws Exception {
		member("10003", "张伟", "13700137000", false);
		// Below V3 the apply tap only changes the tab text and starts no screen.
		click(selfTab(), R.id.applyAssistant);
		assertEquals("只有V3才能申请哦，加油吧！", text(home, R.id.textApply));
		assertNull(shadowOf(home).getNextStartedActivity());
		ApplyAssistantActivity apply = fromSelfTab(R.id.applyAssistant, ApplyAssistantActivity.class);
		// The apply screen opened through fromSelfTab tells a member who already has management
		// rights so, and hides submit.
		assertEquals("恭喜您，您已有管理权限!", text(apply, R.id.textView3));
		assertEquals(View.GONE, apply.findViewById(R.id.submit).getVisibility());
	}

	@Test
	public void aboutShowsVersionChecksForUpdatesAndLinksOutEvenLoggedOut() throws Exception {
		// HomeActivity is built with no login, and the about screens must still open.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loaded(home);
		AboutActivity about = next(click(home, R.id.about), AboutActivity.class);
		assertEquals("V1.0", text(about, R.id.textView2));
		click(about, R.id.relIntro);
		toast("已是最新版本");
		HowToUseActivity guide = next(click(about, R.id.relUse), HowToUseActivity.class);
		// The usage guide's pager holds four pages.
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.vp)).getAdapter().getCount());
		assertTrue(text(next(click(about, R.id.useragree), AccountAgreeActivity.class), R.id.content).contains("提现服务使用协议"));
		next(click(about, R.id.relContUs), ContractUsActivity.class);
		Intent dial = shadowOf(click(about, R.id.relPhone)).getNextStartedActivity();
		// The phone row starts a dial intent with a tel Uri, and the action and scheme are checked
		// together in one string.
		assertEquals(Intent.ACTION_DIAL + " tel", dial.getAction() + " " + dial.getData().getScheme());
		liming();
		// Once logged in, the guide entry on home opens the same usage guide.
		next(click(home, R.id.guide), HowToUseActivity.class);
	}
}
