/*
 * Course and exam calls; postQuestions turns the answered questions into one JSON array before
 * posting it.
 */
package com.evbemex.zkq.dao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evbemex.zkq.entity.Option;
import com.evbemex.zkq.entity.Question;

public class ExamActivityDAO {

	public String getCourseList(String uid) {
		return Api.get("ExamActivity", "getCourseList", "uid", uid);
	}

	public String getUserCourseInfo(String courseId) {
		return Api.get("ExamActivity", "getUserCourseInfo", "courseId", courseId);
	}

	public String postQuestions(String uid, List<Question> questions) {
		JSONArray answers = new JSONArray();
		try {
			for (Question q : questions) {
				JSONArray chosen = new JSONArray();
				for (Option o : q.options) {
					// An option whose correct equals 1 counts as chosen. For example, if the
					// options with index 0 and 2 are marked, that question's answer is [0,2].
					if (o.correct == 1) {
						chosen.put(o.index);
					}
				}
				answers.put(new JSONObject().put("id", q.id).put("courseid", q.courseid).put("answer", chosen));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Api.post("ExamActivity", "postQuestions", "uid", uid, "questions", answers.toString());
	}
}
