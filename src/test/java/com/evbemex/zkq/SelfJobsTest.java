package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.evbemex.zkq.dao.LoginDAO;
import com.evbemex.zkq.dao.SelfSetDAO;
import com.evbemex.zkq.entity.User;
import com.evbemex.zkq.util.CopyOfHttpUtil;

/** HomeActivity's third tab (TabSelf): profile, sign-in, settings, my tasks, applying, about. */
@RunWith(RobolectricTestRunner.class)
public class SelfJobsTest extends AppTest {

	static HomeActivity home;
	/** The intent the last screen opened by next() was started with. */
	static Intent started;

	@Before
	public void seed() {
		CopyOfHttpUtil.uriAPI = BackendServer.start();
	}

	/** The member as HLoginActivity keeps it after the stand-in's Login/Login. */
	static void login(String id, String name, String phone, boolean manager) {
		User u = new User();
		u.setId(id);
		u.setUserName(phone);
		u.setPhone(phone);
		u.setName(name);
		u.setCandomanage(manager);
		app().setUser(u);
	}

	static void liming() {
		login("10001", "李明", "13800138000", true);
	}

	static ZKQApplication app() {
		return (ZKQApplication) RuntimeEnvironment.getApplication();
	}

	static HomeActivity selfTab() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(home);
		click(home, R.id.radioSelf);
		settle(home);
		return home;
	}

	static void settle(BaseActivity a) throws Exception {
		waitFor(() -> !a.loading.isShowing());
	}

	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The texts of these views, joined by spaces. */
	static String text(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(" ").append(((TextView) a.findViewById(id)).getText());
		}
		return s.substring(1);
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Builds the screen that was started last, from the very intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the result of a finished screen to the screen that started it with request. */
	static void back(Activity caller, Intent request, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static SelfSetActivity settings() throws Exception {
		liming();
		SelfSetActivity set = next(click(selfTab(), R.id.imageHeader), SelfSetActivity.class);
		settle(set);
		return set;
	}

	@Test
	public void selfTabShowsProfileLevelsAndBalanceAndTheLevelDescription() throws Exception {
		liming();
		selfTab();
		assertEquals("李明 V4 V2 680/240 220元 您已是专员", text(home, R.id.userName, R.id.textLevelBee, R.id.textLevelBigBee,
				R.id.textExperience, R.id.textCash, R.id.textApply));

		RankDesActivity rank = next(click(home, R.id.linearLayoutLevel), RankDesActivity.class);
		assertEquals("V4 V2 680 240", text(rank, R.id.beeV, R.id.bigbeeV, R.id.beeE, R.id.bigbeeE));
		assertEquals(View.VISIBLE, rank.findViewById(R.id.lineBigbee).getVisibility());
	}

	@Test
	public void dailySignInOnceADay() throws Exception {
		liming();
		selfTab();
		click(home, R.id.btnSign);
		settle(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutHasSign).getVisibility());
		assertEquals("685/240", text(home, R.id.textExperience));
		click(home, R.id.btnSign);
		toast("今天已经签到过了，明天再来吧");
		click(home, R.id.radioSelf);
		settle(home);
		assertEquals(View.GONE, home.findViewById(R.id.linearLayoutSign).getVisibility());
	}

	@Test
	public void loggedOutATapOpensLoginAndAfterLoginTheTabShowsTheMember() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(home);
		click(home, R.id.radioSelf);
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(6, asked.requestCode);
		click(home, R.id.myTask);
		assertEquals(6, shadowOf(home).getNextStartedActivityForResult().requestCode);

		HLoginActivity login = Robolectric.buildActivity(HLoginActivity.class, asked.intent).setup().get();
		type(login, R.id.textCode, "13800138000");
		type(login, R.id.textPassWord, "123456");
		click(login, R.id.btnlogin);
		waitFor(() -> login.isFinishing());
		home = next(login, HomeActivity.class);
		settle(home);
		click(home, R.id.radioSelf);
		settle(home);
		assertEquals("李明 220元", text(home, R.id.userName, R.id.textCash));
	}

	@Test
	public void avatarPickedCroppedAndUploaded() throws Exception {
		SelfSetActivity set = settings();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(set, R.id.uploadHeader);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buttonPhoto)
				.performClick();
		IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		toast("修改成功");
		String url = app().getUser_2().getAvatarurl();
		assertTrue(url, url.startsWith(CopyOfHttpUtil.uriAPI.replace("/api/", "/files/up")));
		assertEquals(url, new JSONObject(new SelfSetDAO().getPersonInfo("10001")).getString("avatarurl"));
	}

	/** One edit screen of the settings: save value there and come back. */
	static void edit(SelfSetActivity set, int row, Class<? extends BaseActivity> type, int field, String value) throws Exception {
		BaseActivity e = next(click(set, row), type);
		Intent request = started;
		type(e, field, value);
		click(e, R.id.submit);
		settle(e);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		back(set, request, click(e, R.id.imageBack));
	}

	@Test
	public void nameSchoolHobbyIntroductionAndFreeTimeAreSaved() throws Exception {
		SelfSetActivity set = settings();
		Intent setRequest = started;
		assertEquals("北京大学", text(set, R.id.textSchool));
		PersonalSetNameActivity name = next(click(set, R.id.setName), PersonalSetNameActivity.class);
		type(name, R.id.editName, "");
		click(name, R.id.submit);
		assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
		edit(set, R.id.setName, PersonalSetNameActivity.class, R.id.editName, "李小明");
		edit(set, R.id.school, PersonalSetSchoolActivity.class, R.id.editSchool, "清华大学");
		edit(set, R.id.hobby, PersonalSetInterestActivity.class, R.id.editHobby, "游泳");
		edit(set, R.id.introduce, PersonalSetIntroduceActivity.class, R.id.editIntroduce, "五年地推经验");
		PersonalSetFreeTimeActivity free = next(click(set, R.id.freeTime), PersonalSetFreeTimeActivity.class);
		Intent request = started;
		click(free, R.id.relworkday);
		click(free, R.id.submit);
		settle(free);
		back(set, request, click(free, R.id.imageBack));
		assertEquals("李小明 清华大学 游泳 五年地推经验 工作日",
				text(set, R.id.textName, R.id.textSchool, R.id.textHobby, R.id.textIntro, R.id.textFreeTime));

		back(home, setRequest, click(set, R.id.imageBack));
		settle(home);
		assertEquals("李小明", text(home, R.id.userName));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		PersonalSetChangePasswordActivity pw = next(click(settings(), R.id.setPassword), PersonalSetChangePasswordActivity.class);
		type(pw, R.id.oldPassword, "000000");
		type(pw, R.id.newPassword, "654321");
		type(pw, R.id.rePassword, "65432");
		click(pw, R.id.submit);
		assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(pw, R.id.rePassword, "654321");
		click(pw, R.id.submit);
		toast("原密码错误");
		type(pw, R.id.oldPassword, "123456");
		click(pw, R.id.submit);
		toast("修改成功");
		assertTrue(new LoginDAO().Login("13800138000", "654321", "1.0").contains("\"success\":true"));
	}

	@Test
	public void logOutLeavesNoUserAndReturnsToLogin() throws Exception {
		SelfSetActivity set = settings();
		Intent request = started;
		click(set, R.id.logout);
		confirm();
		assertNull(app().getUser_2().getId());
		back(home, request, set);
		HLoginActivity login = next(home, HLoginActivity.class);
		assertFalse(login.isFinishing());
		assertTrue(home.isFinishing());
	}

	static MyTaskActivity myTasks() throws Exception {
		liming();
		MyTaskActivity my = next(click(selfTab(), R.id.myTask), MyTaskActivity.class);
		settle(my);
		return my;
	}

	@Test
	public void favouriteDeletedFromMyTasks() throws Exception {
		MyTaskActivity my = myTasks();
		ListView list = (ListView) my.findViewById(R.id.listTask);
		assertEquals(2, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		settle(my);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(106L, next(my, TaskDetailActivity.class).getIntent().getLongExtra("taskpointid", 0));
	}

	static MyTaskHasDoActivity doneTask() throws Exception {
		MyTaskActivity my = myTasks();
		click(my, R.id.radioButton2);
		settle(my);
		((ListView) my.findViewById(R.id.listTask)).performItemClick(null, 0, 0);
		MyTaskHasDoActivity done = next(my, MyTaskHasDoActivity.class);
		settle(done);
		return done;
	}

	static View member(MyTaskHasDoActivity done, int i) {
		ListView list = (ListView) done.findViewById(R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void doneTaskShowsItsMembers() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		assertEquals("5008", started.getStringExtra("taskexecid"));
		assertEquals("链家社区广告派单 管理任务", text(done, R.id.textName, R.id.textDoTaskType));
		assertEquals(2, ((ListView) done.findViewById(R.id.list)).getAdapter().getCount());
		View fang = member(done, 0);
		assertEquals("王芳 800 18", ((TextView) fang.findViewById(R.id.textName)).getText() + " "
				+ ((TextView) fang.findViewById(R.id.textPD)).getText() + " " + ((TextView) fang.findViewById(R.id.textLD)).getText());
	}

	@Test
	public void aMembersPhotosAndTrack() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		member(done, 0).findViewById(R.id.btnDetail).performClick();
		MyTaskHasDoDetailSelectActivity one = next(done, MyTaskHasDoDetailSelectActivity.class);
		assertEquals("王芳", text(one, R.id.textName));
		DoTaskPicActivity pics = next(click(one, R.id.relPic), DoTaskPicActivity.class);
		settle(pics);
		assertEquals(1, ((GridView) pics.findViewById(R.id.picGrid)).getAdapter().getCount());
		DoTaskMemberMapActivity track = next(click(one, R.id.relTrack), DoTaskMemberMapActivity.class);
		waitFor(() -> ((ViewGroup) track.findViewById(R.id.bmapView)).getChildCount() >= 3);

		// a tap on the row opens the track with the task's id
		ListView list = (ListView) done.findViewById(R.id.list);
		list.performItemClick(null, 1, 1);
		DoTaskMemberMapActivity other = next(done, DoTaskMemberMapActivity.class);
		assertEquals("108", other.getMap().get("taskid"));
		waitFor(() -> ((ViewGroup) other.findViewById(R.id.bmapView)).getChildCount() >= 3);
	}

	@Test
	public void managerRatesAnUnratedMember() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		Intent doneIntent = started;
		member(done, 1).findViewById(R.id.btnComm).performClick();
		DoTaskCommentActivity rate = next(done, DoTaskCommentActivity.class);
		settle(rate);
		ListView list = (ListView) rate.findViewById(R.id.list);
		View wei = list.getAdapter().getView(1, null, list);
		assertEquals("张伟", ((TextView) wei.findViewById(R.id.textName)).getText().toString());
		wei.findViewById(R.id.star4).performClick();
		wei.findViewById(R.id.btn).performClick();
		JSONObject row = (JSONObject) list.getAdapter().getItem(1);
		waitFor(() -> row.getInt("evaluate") == 4);
		settle(done = Robolectric.buildActivity(MyTaskHasDoActivity.class, doneIntent).setup().get());
		assertEquals(4, ((JSONObject) ((ListView) done.findViewById(R.id.list)).getAdapter().getItem(1)).getInt("evaluate"));
	}

	@Test
	public void managerEditsTheTaskSummary() throws Exception {
		MyTaskHasDoActivity done = doneTask();
		DoTaskSummaryActivity sum = next(click(done, R.id.textSumm), DoTaskSummaryActivity.class);
		Intent request = started;
		assertEquals(text(done, R.id.textSumm), text(sum, R.id.editSummary));
		type(sum, R.id.editSummary, "");
		click(sum, R.id.submit);
		assertEquals("总结不能为空", ShadowToast.getTextOfLatestToast());
		type(sum, R.id.editSummary, "已交接");
		click(sum, R.id.submit);
		settle(sum);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		back(done, request, click(sum, R.id.imageBack));
		settle(done);
		assertEquals("已交接", text(done, R.id.textSumm));
	}

	@Test
	public void aV3MemberAppliesToBeAnAssistant() throws Exception {
		login("10002", "王芳", "13900139000", false);
		selfTab();
		assertEquals("您已可以申请专员", text(home, R.id.textApply));
		ApplyAssistantActivity apply = next(click(home, R.id.applyAssistant), ApplyAssistantActivity.class);
		settle(apply);
		assertEquals("V3", text(apply, R.id.textLevelBee));
		click(apply, R.id.submit);
		settle(apply);
		Button submit = (Button) apply.findViewById(R.id.submit);
		assertEquals("审批中", submit.getText().toString());
		settle(apply = Robolectric.buildActivity(ApplyAssistantActivity.class, started).setup().get());
		assertFalse(apply.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void belowV3ApplyingIsLockedAndAnAssistantIsToldSo() throws Exception {
		login("10003", "张伟", "13700137000", false);
		click(selfTab(), R.id.applyAssistant);
		assertEquals("只有V3才能申请哦，加油吧！", text(home, R.id.textApply));
		assertNull(shadowOf(home).getNextStartedActivity());
		liming();
		ApplyAssistantActivity apply = next(click(selfTab(), R.id.applyAssistant), ApplyAssistantActivity.class);
		settle(apply);
		assertEquals("恭喜您，您已有管理权限!", text(apply, R.id.textView3));
		assertEquals(View.GONE, apply.findViewById(R.id.submit).getVisibility());
	}

	@Test
	public void aboutShowsVersionChecksForUpdatesAndLinksOutEvenLoggedOut() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(home);
		AboutActivity about = next(click(home, R.id.about), AboutActivity.class);
		assertEquals("V1.0", text(about, R.id.textView2));
		click(about, R.id.relIntro);
		toast("已是最新版本");
		HowToUseActivity guide = next(click(about, R.id.relUse), HowToUseActivity.class);
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.vp)).getAdapter().getCount());
		assertTrue(text(next(click(about, R.id.useragree), AccountAgreeActivity.class), R.id.content).contains("提现服务使用协议"));
		next(click(about, R.id.relContUs), ContractUsActivity.class);
		Intent dial = shadowOf(click(about, R.id.relPhone)).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel", dial.getAction() + " " + dial.getData().getScheme());
		liming();
		next(click(home, R.id.guide), HowToUseActivity.class);
	}
}
