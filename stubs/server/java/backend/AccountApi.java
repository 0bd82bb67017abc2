// Stand-in for the app's backend server: accounts, codes, profile, sign-in, messages, money and courses.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {

	private static final Random RANDOM = new Random();

	static void register() {
		// login and registration
		route("Login/Login", q -> {
			JSONObject m = first("members", o -> !q.s("username").isEmpty()
					&& (same(o, "username", q.s("username")) || same(o, "phone", q.s("username"))));
			if (m == null || !same(m, "password", q.s("password"))) {
				throw new Refusal("用户名或密码错误");
			}
			return login(m);
		});
		route("Login/LoginForThirdPlatform", q -> {
			if (q.s("usid").isEmpty()) {
				throw new Refusal("授权信息不完整");
			}
			JSONObject m = first("members", o -> same(o, "platform", q.s("platform")) && same(o, "usid", q.s("usid")));
			if (m == null) {
				m = newMember("", q.s("userName"), "", "").put("platform", q.s("platform")).put("usid", q.s("usid"))
						.put("avatarurl", q.s("iconUrl"));
			}
			return login(m);
		});
		route("Register/getCareer", q -> db.getJSONArray("careers"));
		route("Register/getVerCode", q -> {
			if (member(q.s("phone")) != null) {
				throw new Refusal("该手机号已注册");
			}
			return sendCode(q.s("phone"));
		});
		route("Register/register", q -> {
			String phone = q.s("phone");
			if (phone.isEmpty() || q.s("password").isEmpty() || q.s("name").isEmpty()) {
				throw new Refusal("请填写完整的注册信息");
			}
			if (member(phone) != null) {
				throw new Refusal("该手机号已注册");
			}
			checkCode(phone, q.s("validcode"));
			if (!q.s("invitecode").isEmpty() && first("members", o -> same(o, "invitecode", q.s("invitecode"))) == null) {
				throw new Refusal("邀请码不存在");
			}
			newMember(phone, q.s("name"), q.s("password"), q.s("city"));
			return ok("注册成功");
		});
		route("ForgetPassWord/getVerCode", q -> sendCode(registered(q.s("phone")).getString("phone")));
		route("ForgetPassWord/forgetpassword", q -> {
			JSONObject m = registered(q.s("phone"));
			if (q.s("password").isEmpty()) {
				throw new Refusal("新密码不可为空");
			}
			checkCode(q.s("phone"), q.s("validcode"));
			m.put("password", q.s("password"));
			return ok("重置成功");
		});
		route("SetChargePassword/getVerCode", q -> sendCode(registered(q.s("phone")).getString("phone")));
		route("SetChargePassword/setMoneyPassword", q -> {
			JSONObject m = registered(q.s("phone"));
			if (!q.s("password").matches("\\d{6}")) {
				throw new Refusal("提现密码须为6位数字");
			}
			checkCode(q.s("phone"), q.s("validcode"));
			m.put("moneypwd", q.s("password"));
			return ok("设置成功");
		});
		route("Update/getVersion", q -> db.getJSONObject("version"));
		route("TabHome/clearToken", q -> {
			q.user().put("token", "");
			return ok("OK");
		});
		route("CityList/getCityList", q -> {
			JSONArray r = new JSONArray();
			List<JSONObject> cities = list("cities");
			cities.sort(Comparator.comparing((JSONObject c) -> c.optString("pinyin")));
			for (JSONObject c : cities) {
				r.put(new JSONObject().put("city", c.getString("city")).put("pinyin", c.getString("pinyin")));
			}
			return r;
		});

		// profile
		route("SelfSet/getPersonInfo", q -> {
			JSONObject m = q.user(), r = new JSONObject();
			for (String k : new String[] { "name", "hobby", "freetime", "school", "memo", "avatarurl" }) {
				r.put(k, m.optString(k));
			}
			return r;
		});
		for (String[] f : new String[][] { { "setName", "name", "姓名" }, { "setHobby", "hobby", "爱好" },
				{ "setSchool", "school", "学校" }, { "setMemo", "memo", "个人介绍" }, { "setFreeTime", "freetime", "空闲时间" } }) {
			route("SelfSet/" + f[0], q -> {
				JSONObject m = q.user();
				if (q.s(f[1]).isEmpty()) {
					throw new Refusal(f[2] + "不可为空");
				}
				m.put(f[1], q.s(f[1]));
				return ok("提交成功");
			});
		}
		route("SelfSet/changePassword", q -> {
			JSONObject m = q.user();
			if (!same(m, "password", q.s("oldpassword"))) {
				throw new Refusal("原密码错误");
			}
			if (q.s("newpassword").isEmpty()) {
				throw new Refusal("新密码不可为空");
			}
			if (!q.s("newpassword").equals(q.s("confirmpassword"))) {
				throw new Refusal("两次输入的密码不一致");
			}
			m.put("password", q.s("newpassword"));
			return ok("修改成功");
		});
		route("SelfSet/postHeadPic", q -> {
			JSONObject m = q.user();
			if (q.s("avatarurl").isEmpty()) {
				throw new Refusal("头像地址为空");
			}
			m.put("avatarurl", q.s("avatarurl"));
			return ok("修改成功");
		});

		// my page: levels, daily sign-in, manager application
		route("TabSelf/getRegUserInfo", q -> {
			JSONObject m = q.user();
			return new JSONObject().put("avatarurl", m.optString("avatarurl")).put("phone", m.optString("phone"))
					.put("beelevel", level(m.optDouble("experience", 0))).put("managelevel", level(m.optDouble("manageexperience", 0)))
					.put("ExpreienceToday", !m.optString("lastsign").equals(LocalDate.now().toString()))
					.put("CashrecordValue", balance(m)).put("ExperienceValue", m.optDouble("experience", 0))
					.put("ManageExperienceValue", m.optDouble("manageexperience", 0));
		});
		route("TabSelf/signIn", q -> {
			JSONObject m = q.user();
			if (m.optString("lastsign").equals(LocalDate.now().toString())) {
				throw new Refusal("今天已经签到过了，明天再来吧");
			}
			m.put("lastsign", LocalDate.now().toString()).put("experience", m.optDouble("experience", 0) + 5);
			return ok("签到成功，经验+5");
		});
		route("ApplyAssistant/getCanDoManage", q -> {
			JSONObject m = q.user();
			return m.optBoolean("candomanage") ? "1" : m.optString("apply", "-1");
		});
		route("ApplyAssistant/applyCanDoManage", q -> {
			JSONObject m = q.user();
			if (m.optBoolean("candomanage")) {
				throw new Refusal("您已是专员");
			}
			if (m.optString("apply").equals("0")) {
				throw new Refusal("申请已提交，请等待审批");
			}
			if (level(m.optDouble("experience", 0)) < 3) {
				throw new Refusal("只有V3才能申请专员");
			}
			m.put("apply", "0");
			message(m.getString("id"), 1, "您的专员申请已提交，请等待审批。");
			return ok("申请已提交");
		});

		// messages
		route("TabMsg/getMessageList", q -> {
			List<JSONObject> msgs = messages(q.user());
			int from = Math.max(0, q.i("index", 0)), size = q.i("pageSize", 20);
			JSONArray r = new JSONArray();
			for (int i = from; i < msgs.size() && i < from + size; i++) {
				JSONObject o = msgs.get(i);
				r.put(new JSONObject().put("id", o.get("id")).put("inputdate", o.getString("inputdate"))
						.put("type", o.getInt("type")).put("content", o.getString("content")));
			}
			return r;
		});
		route("TabMsg/removemsg", q -> {
			JSONObject o = byId("messages", q.s("msgid"));
			if (o == null || !same(o, "uid", q.user().getString("id"))) {
				throw new Refusal("消息不存在");
			}
			remove("messages", o);
			return ok("删除成功");
		});
		route("TabMsg/getmsgnum", q -> {
			JSONObject m = byId("members", q.s("uid"));
			return m == null ? "0" : String.valueOf(where("messages", o -> same(o, "uid", q.s("uid")) && o.optBoolean("isnew")).size());
		});
		route("TabMsg/clearnewmsg", q -> {
			for (JSONObject o : messages(q.user())) {
				o.put("isnew", false);
			}
			return ok("OK");
		});

		// money
		route("BoundCardType/getRegUserIInfo", q -> {
			JSONObject m = q.user(), r = new JSONObject();
			for (String k : new String[] { "alipayperson", "alipaycode", "bankname", "bankcode", "bankperson" }) {
				r.put(k, m.optString(k));
			}
			return r;
		});
		route("MyEarnings/changeAlipayInfo", q -> {
			if (q.s("alipaycode").isEmpty() || q.s("alipayperson").isEmpty()) {
				throw new Refusal("请填写支付宝账号和真实姓名");
			}
			q.user().put("alipaycode", q.s("alipaycode")).put("alipayperson", q.s("alipayperson"));
			return ok("绑定成功");
		});
		route("MyEarnings/changeBankCardInfo", q -> {
			if (q.s("bankcode").isEmpty() || q.s("bankname").isEmpty() || q.s("bankperson").isEmpty()) {
				throw new Refusal("请填写完整的银行卡信息");
			}
			q.user().put("bankcode", q.s("bankcode")).put("bankname", q.s("bankname")).put("bankperson", q.s("bankperson"));
			return ok("绑定成功");
		});
		route("MyEarnings/getUserCashRecordList", q -> {
			JSONObject m = q.user();
			List<JSONObject> records = where("cash", o -> same(o, "uid", m.optString("id")));
			records.sort(Comparator.comparing((JSONObject o) -> o.optString("inputdate")).reversed());
			int size = q.i("pageSize", 20), from = Math.max(0, q.i("index", 1) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = from; i < records.size() && i < from + size; i++) {
				JSONObject o = records.get(i);
				page.put(new JSONObject().put("name", o.getString("name")).put("inputdate", o.getString("inputdate"))
						.put("money", o.getDouble("money")));
			}
			return new JSONObject().put("cashrecordlist", page.length() == 0 ? JSONObject.NULL : page)
					.put("CashrecordValue", balance(m))
					.put("isBindingOfPayment", !m.optString("alipaycode").isEmpty() || !m.optString("bankcode").isEmpty());
		});
		route("Withdraw/postApplyCashInfo", q -> {
			JSONObject m = q.user();
			boolean alipay = q.s("type").equals("0");
			double amount;
			try {
				amount = Double.parseDouble(q.s("applymoney"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount <= 0) {
				throw new Refusal("请输入正确的取款金额");
			}
			if (m.optString(alipay ? "alipaycode" : "bankcode").isEmpty()) {
				throw new Refusal(alipay ? "请先绑定支付宝" : "请先绑定银行卡");
			}
			if (m.optString("moneypwd").isEmpty()) {
				throw new Refusal("请先设置提现密码");
			}
			if (!same(m, "moneypwd", q.s("moneypwd"))) {
				throw new Refusal("提现密码错误");
			}
			if (amount > balance(m)) {
				throw new Refusal("余额不足");
			}
			String to = alipay ? "提现到支付宝" : "提现到银行卡";
			add("cash", new JSONObject().put("uid", m.get("id")).put("name", to).put("money", -money(amount)).put("inputdate", now()));
			message(m.getString("id"), 3, to + money(amount) + "元，预计1-3个工作日到账。");
			return ok("申请成功");
		});

		// courses and exams
		route("ExamActivity/getCourseList", q -> {
			JSONObject m = q.user();
			JSONArray r = new JSONArray();
			for (JSONObject c : list("courses")) {
				r.put(new JSONObject().put("id", c.get("id")).put("title", c.getString("title"))
						.put("userCourse", passed(m, c.getInt("id")) ? 1 : 0));
			}
			return r;
		});
		route("ExamActivity/getUserCourseInfo", q -> {
			JSONObject c = byId("courses", q.s("courseId"));
			if (c == null) {
				throw new Refusal("课程不存在");
			}
			JSONArray qs = new JSONArray();
			for (int i = 0; i < c.getJSONArray("questions").length(); i++) {
				JSONObject qu = c.getJSONArray("questions").getJSONObject(i);
				JSONArray options = new JSONArray();
				for (int j = 0; j < qu.getJSONArray("options").length(); j++) {
					options.put(new JSONObject().put("Title", qu.getJSONArray("options").getString(j)).put("index", j));
				}
				qs.put(new JSONObject().put("id", qu.getInt("id")).put("courseid", c.getInt("id"))
						.put("question", qu.getString("question")).put("options", options.toString()));
			}
			return new JSONObject().put("course", new JSONObject().put("title", c.getString("title"))
					.put("content", c.getString("content")).put("picurl", c.getString("picurl")).put("questionslist", qs));
		});
		route("ExamActivity/postQuestions", q -> {
			JSONObject m = q.user();
			JSONArray answers = new JSONArray(q.s("questions").isEmpty() ? "[]" : q.s("questions"));
			int right = 0, wrong = 0, course = 0;
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.getJSONObject(i);
				course = a.getInt("courseid");
				JSONObject question = question(course, a.getInt("id"));
				List<Integer> chosen = new ArrayList<>(), correct = new ArrayList<>();
				for (int j = 0; j < a.getJSONArray("answer").length(); j++) {
					chosen.add(a.getJSONArray("answer").getInt(j));
				}
				for (int j = 0; question != null && j < question.getJSONArray("answer").length(); j++) {
					correct.add(question.getJSONArray("answer").getInt(j));
				}
				chosen.sort(null);
				correct.sort(null);
				if (question != null && chosen.equals(correct)) {
					right++;
				} else {
					wrong++;
				}
			}
			if (answers.length() == 0) {
				throw new Refusal("没有收到答案");
			}
			JSONObject data = new JSONObject().put("countTrue", right).put("countFalse", wrong);
			if (right * 100 < (right + wrong) * db.getInt("passpercent")) {
				return fail("成绩不理想请再接再厉！").put("data", data);
			}
			if (!passed(m, course)) {
				m.getJSONArray("courses").put(course);
				m.put("experience", m.optDouble("experience", 0) + 10);
			}
			return ok("恭喜您通过该课程").put("data", data);
		});
	}

	private static JSONObject login(JSONObject m) throws JSONException {
		JSONObject data = new JSONObject();
		for (String k : new String[] { "id", "username", "phone", "invitecode", "name", "city", "sex", "avatarurl" }) {
			data.put(k, m.optString(k));
		}
		data.put("candomanage", m.optBoolean("candomanage"));
		return ok("登录成功").put("data", data);
	}

	private static JSONObject newMember(String phone, String name, String password, String city) throws JSONException {
		JSONObject m = add("members", new JSONObject().put("username", phone).put("phone", phone).put("name", name)
				.put("password", password).put("city", city).put("sex", "").put("avatarurl", "")
				.put("candomanage", false).put("apply", "-1").put("experience", 0).put("manageexperience", 0)
				.put("courses", new JSONArray()));
		return m.put("invitecode", "ZKQ" + m.get("id"));
	}

	static JSONObject member(String phone) throws JSONException {
		return phone.isEmpty() ? null : first("members", o -> same(o, "phone", phone));
	}

	private static JSONObject registered(String phone) throws JSONException {
		JSONObject m = member(phone);
		if (m == null) {
			throw new Refusal("该手机号未注册");
		}
		return m;
	}

	private static JSONObject sendCode(String phone) throws JSONException {
		if (!phone.matches("1\\d{10}")) {
			throw new Refusal("手机号格式不正确");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, code);
		System.out.println("backend: verification code for " + phone + " is " + code);
		return ok("验证码已发送");
	}

	private static void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(CODES.get(phone))) {
			throw new Refusal("验证码错误");
		}
		CODES.remove(phone);
	}

	static int level(double experience) throws JSONException {
		JSONArray steps = db.getJSONArray("levels");
		int level = 0;
		for (int i = 0; i < steps.length(); i++) {
			if (experience >= steps.getDouble(i)) {
				level = i + 1;
			}
		}
		return level;
	}

	static double balance(JSONObject m) throws JSONException {
		double sum = 0;
		for (JSONObject o : where("cash", o -> same(o, "uid", m.optString("id")))) {
			sum += o.getDouble("money");
		}
		return money(sum);
	}

	static void message(String uid, int type, String content) throws JSONException {
		add("messages", new JSONObject().put("uid", uid).put("type", type).put("content", content).put("inputdate", now())
				.put("isnew", true));
	}

	private static List<JSONObject> messages(JSONObject m) throws JSONException {
		List<JSONObject> r = where("messages", o -> same(o, "uid", m.optString("id")));
		r.sort(Comparator.comparing((JSONObject o) -> o.optString("inputdate")).reversed());
		return r;
	}

	private static boolean passed(JSONObject m, int course) throws JSONException {
		JSONArray done = m.optJSONArray("courses");
		for (int i = 0; done != null && i < done.length(); i++) {
			if (done.getInt(i) == course) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject question(int course, int id) throws JSONException {
		JSONObject c = byId("courses", course);
		for (int i = 0; c != null && i < c.getJSONArray("questions").length(); i++) {
			if (c.getJSONArray("questions").getJSONObject(i).getInt("id") == id) {
				return c.getJSONArray("questions").getJSONObject(i);
			}
		}
		return null;
	}
}
