/*
 * Opens the learning map from the self tab as the seeded member before each test, then takes the
 * third course's exam and checks the result screen and the map's level states. levels() reads the
 * first five rows as passed, open or locked, and exam() walks the course and answers its
 * questions. backToMap() hands the result's CLEAR_TOP intent to the same map controller, as a
 * single-top activity would receive it. The controller is kept in a field so the existing map gets
 * the new intent instead of a second map being built.
 */
package com.evbemex.zkq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import backend.BackendServer;

/** The learning map from the self tab: course levels, a course, its exam and the result. */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest extends AppTest {

	ActivityController<LearningMapActivity> mapController;
	LearningMapActivity map;

	@Before
	public void openTheMap() throws Exception {
		liming();
		click(selfTab(), R.id.learnimgMap);
		// The self tab's tap starts the map, and its intent is taken from home to build the map.
		Intent open = shadowOf(home).getNextStartedActivity();
		mapController = Robolectric.buildActivity(LearningMapActivity.class, open).setup();
		loaded(map = mapController.get());
	}

	/** Each course level as the map shows it: passed (badge), open (arrow) or locked. */
	String levels() {
		ListView list = (ListView) map.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		// Five rows are read. A visible badge means passed; otherwise a visible arrow means open;
		// otherwise the row is locked.
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(row.findViewById(R.id.imageView4).getVisibility() == View.VISIBLE ? "passed "
					: row.findViewById(R.id.imageView5).getVisibility() == View.VISIBLE ? "open " : "locked ");
		}
		return s.toString().trim();
	}

	/** Opens the third course (客户留电) and answers its two questions with the given option indexes; next on the last one submits. */
	ExamResActivity exam(int[]... answers) throws Exception {
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 2, 1);
		ExamActivity course = next(map, ExamActivity.class);
		loaded(course);
		assertEquals("客户留电", text(course, R.id.textTitle));
		DoExamActivity exam = next(click(course, R.id.doExam), DoExamActivity.class);
		ListView options = (ListView) exam.findViewById(R.id.list);
		// Each int[] is one question: every listed option index is checked, then next is tapped,
		// and the last next submits.
		for (int[] question : answers) {
			for (int option : question) {
				((CheckBox) options.getAdapter().getView(option, null, options).findViewById(R.id.checkBox)).setChecked(true);
			}
			click(exam, R.id.next);
		}
		loaded(exam);
		return next(exam, ExamResActivity.class);
	}

	/** Taps back on the result and hands its CLEAR_TOP intent to the map already open. */
	void backToMap(ExamResActivity res) throws Exception {
		Intent back = shadowOf(click(res, R.id.back)).getNextStartedActivity();
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// newIntent delivers to the map already built, as a single-top launch does, and the map
		// then reloads.
		mapController.newIntent(back);
		loaded(map);
	}

	@Test
	public void passedExamShowsThePassedCourseOnTheMap() throws Exception {
		assertEquals("680", text(map, R.id.textExperience));
		// Two courses are passed and the third is open. Tapping the fourth, still locked, starts
		// nothing.
		assertEquals("passed passed open locked locked", levels());
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 3, 1);
		assertNull(shadowOf(map).getNextStartedActivity());

		// Option 0 on the first question and options 0 and 2 on the second give 2/2.
		ExamResActivity res = exam(new int[] { 0 }, new int[] { 0, 2 });
		assertEquals("您一共答对2/2题，获得 100 恭喜您已通过该课程！",
				text(res, R.id.text1, R.id.textView2, R.id.textView3));
		backToMap(res);
		assertEquals("passed passed passed open locked", levels());
		// Passing leaves the experience value at 680.
		assertEquals("680", text(map, R.id.textExperience));
		// The declared single-top launch mode is what lets a CLEAR_TOP return reach this map
		// through newIntent.
		ActivityInfo info = map.getPackageManager().getActivityInfo(new ComponentName(map, LearningMapActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
	}

	@Test
	public void failedExamLeavesTheCourseOpen() throws Exception {
		// Wrong options give 0/2, and afterwards the third course is still open.
		ExamResActivity res = exam(new int[] { 1 }, new int[] { 0 });
		assertEquals("您一共答对0/2题，获得 0 很遗憾您未通过测试！",
				text(res, R.id.text1, R.id.textView2, R.id.textView3));
		backToMap(res);
		assertFalse(map.loading.isShowing());
		assertEquals("passed passed open locked locked", levels());
	}

	@Test
	public void anExamWhoseCourseDidNotLoadHasNoQuestionToStepTo() throws Exception {
		// With the backend stopped the course loads no questions, so next neither finishes the
		// exam nor starts anything.
		BackendServer.stop();
		((ListView) map.findViewById(R.id.list)).performItemClick(null, 2, 1);
		ExamActivity course = next(map, ExamActivity.class);
		loaded(course);
		DoExamActivity exam = next(click(course, R.id.doExam), DoExamActivity.class);
		click(exam, R.id.next);
		assertFalse(exam.isFinishing());
		assertNull(shadowOf(exam).getNextStartedActivity());
	}
}
