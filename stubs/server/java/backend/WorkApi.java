// Stand-in for the app's backend server: doing a task (customers, photos, QR codes, locations) and
// managing a team (members, figures, ratings, summaries, done tasks).
package backend;

import static backend.BackendServer.*;
import static backend.TaskApi.regOf;
import static backend.TaskApi.task;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkApi {

	private static final String[] FIGURES = { "downloadnum", "subscribenum", "distributenum", "phonenum", "visitnum" };
	private static final String[] SHOP = { "district", "city", "channel", "beecode", "bizarea", "shopname", "address", "telnum",
			"shopyes", "shopno" };

	static void register() {
		// work screens
		route("DoTask/dotassk", q -> {
			JSONObject t = task(q.s("taskid")), g = myReg(q, t);
			String type = q.s("type").isEmpty() ? t.getJSONArray("type").optString(0) : q.s("type");
			String figure = type.equals("APP装机") ? "downloadnum" : type.equals("关注公众号") ? "subscribenum" : "distributenum";
			JSONArray codes = new JSONArray();
			for (int i = 0; i < t.optJSONArray("qrcodes").length(); i++) {
				JSONObject c = t.getJSONArray("qrcodes").getJSONObject(i);
				if (q.s("type").isEmpty() || same(c, "type", type)) {
					codes.put(c);
				}
			}
			return new JSONObject().put("fetch", g.getString(figure)).put("goal", t.getString("goal")).put("qrcodelist", codes);
		});
		route("DoTask/getTaskCustomerNum", q -> {
			JSONObject t = task(q.s("taskid"));
			List<JSONObject> all = where("customers", c -> same(c, "taskid", t.opt("id")) && same(c, "type", q.s("type")));
			return new JSONObject().put("numt", all.stream().filter(c -> isToday(c.optString("inputdate"))).count())
					.put("numo", all.size()).put("numme", all.stream().filter(c -> same(c, "uid", q.s("uid"))).count())
					.put("numf", t.getString("goal"));
		});
		route("DoTask/getTaskCustomerList", q -> page(customers(q.s("uid"), task(q.s("taskid")), q.s("type")), q.i("index", 0), q.i("pageSize", 20)));
		route("MyCustomer/getMyCustomer", q -> arr(customers(q.s("uid"), task(q.s("taskid")), q.s("type"))));
		for (String type : new String[] { "DoTaskLiuDian", "DoTaskUpdateCustomer" }) {
			route(type + "/getFields", q -> "\"" + task(q.s("taskid")).optString("fields") + "\"");
		}
		route("DoTaskLiuDian/addCustomer", q -> addCustomer(q));
		route("DoTaskLiuDian/addCustomer1", q -> addCustomer(q));
		route("DoTaskUpdateCustomer/updateCustomer", q -> updateCustomer(q));
		route("DoTaskUpdateCustomer/updateCustomer1", q -> updateCustomer(q));
		route("DoTaskPic/getpiclist", q -> {
			String owner = q.s("beeid");
			return pictures(task(q.s("taskid")), owner, !owner.isEmpty());
		});
		route("DoTaskPic/getPicListForBee", q -> pictures(task(q.s("taskid")), q.s("beeid"), false));
		route("DoTaskPic/uploadpic", q -> {
			JSONObject t = task(q.s("taskid")), m = q.user();
			myReg(q, t);
			if (q.s("picurl").isEmpty()) {
				throw new Refusal("图片地址为空");
			}
			add("pics", new JSONObject().put("uid", m.get("id")).put("taskid", t.get("id")).put("name", m.getString("name"))
					.put("picurl", q.s("picurl")).put("address", q.s("address")).put("inputdate", now()));
			return ok("上传成功");
		});
		route("DoTaskAchieve/setFetch", q -> {
			JSONObject g = byId("regs", q.s("regid"));
			if (g == null || !same(g, "uid", q.s("uid")) && !same(g, "manager", q.user().get("id"))) {
				throw new Refusal("报名记录不存在");
			}
			if (q.s("fetch").isEmpty()) {
				throw new Refusal("请填业绩");
			}
			g.put("fetch", q.s("fetch"));
			return ok("设置成功");
		});

		// where members are
		route("DoTaskMembersMap/postLocation", q -> {
			JSONObject m = q.user();
			boolean any = q.s("taskid").isEmpty() || q.s("taskid").equals("null");
			JSONObject g = any ? first("regs", o -> same(o, "uid", m.opt("id")) && TaskApi.signedIn(o))
					: regOf(m.getString("id"), task(q.s("taskid")).getString("id"));
			if (g == null || !TaskApi.signedIn(g)) {
				throw new Refusal("您还没有签到");
			}
			double x = Double.parseDouble(q.s("X")), y = Double.parseDouble(q.s("Y"));
			add("locations", new JSONObject().put("uid", m.get("id")).put("taskid", g.get("taskid")).put("X", x).put("Y", y)
					.put("inputdate", now()));
			return ok("OK");
		});
		route("DoTaskMembersMap/getManageMap", q -> {
			JSONObject t = task(q.s("taskid"));
			JSONObject own = regOf(q.user().getString("id"), t.getString("id"));
			List<JSONObject> regs = own != null && own.getInt("regtype") == 2 ? team(own) : own == null ? List.of() : List.of(own);
			JSONArray bees = new JSONArray();
			for (JSONObject g : regs) {
				List<JSONObject> track = track(g);
				JSONObject last = track.isEmpty() ? null : track.get(track.size() - 1);
				bees.put(person(g, new JSONObject().put("regid", g.get("id"))).put("X", last == null ? 0 : last.getDouble("X"))
						.put("Y", last == null ? 0 : last.getDouble("Y")));
			}
			return new JSONObject().put("beelist", bees);
		});
		route("DoTaskMembersMap/getBeeLocation", q -> {
			JSONObject g = regOf(q.s("beeid"), task(q.s("taskid")).getString("id"));
			List<JSONObject> track = g == null ? List.of() : track(g);
			if (track.isEmpty()) {
				return "null";
			}
			JSONObject last = track.get(track.size() - 1);
			JSONArray points = new JSONArray();
			for (JSONObject p : track) {
				if (p.getString("inputdate").startsWith(last.getString("inputdate").substring(0, 10))) {
					points.put(new JSONObject().put("X", p.getDouble("X")).put("Y", p.getDouble("Y")).put("inputdate", p.getString("inputdate")));
				}
			}
			return new JSONObject().put("bee", new JSONObject().put("X", last.getDouble("X")).put("Y", last.getDouble("Y")))
					.put("list", points);
		});

		// the team of a manager
		route("DoTaskManage/getManageList", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject g : team(lead(q, false))) {
				r.put(figures(g, person(g, new JSONObject().put("execid", g.get("id")))));
			}
			return r;
		});
		route("DoTaskManage/setFetchAll", q -> {
			JSONObject g = member(q, q.s("execid"));
			for (String f : FIGURES) {
				if (!q.s(f).matches("\\d{1,6}")) {
					throw new Refusal("请输入正确的数字");
				}
			}
			for (String f : FIGURES) {
				g.put(f, Integer.parseInt(q.s(f)));
			}
			return ok("保存成功");
		});
		route("DoTaskSelectMember/getTaskBeeList", q -> {
			JSONObject own = lead(q, true);
			JSONArray r = new JSONArray();
			for (JSONObject g : where("regs", o -> same(o, "taskid", own.opt("taskid")) && same(o, "regtype", 1)
					&& (same(o, "manager", 0) || same(o, "manager", own.opt("uid"))))) {
				r.put(person(g, new JSONObject()));
			}
			return r;
		});
		route("DoTaskSelectMember/taskBeeSet", q -> {
			JSONObject own = lead(q, true), m = q.user();
			if (q.s("uids").isEmpty()) {
				throw new Refusal("请关联人员");
			}
			for (String uid : q.s("uids").split(",")) {
				JSONObject g = regOf(uid, own.getString("taskid"));
				if (g == null || g.getInt("regtype") != 1 || !same(g, "manager", 0) && !same(g, "manager", m.get("id"))) {
					throw new Refusal("有人员不能加入您的团队");
				}
			}
			for (String uid : q.s("uids").split(",")) {
				regOf(uid, own.getString("taskid")).put("manager", m.get("id"));
				AccountApi.message(uid, 2, "您已加入" + m.getString("name") + "的团队，任务“" + task(own.getString("taskid")).getString("name") + "”。");
			}
			return ok("提交成功");
		});
		route("DoTaskRelQRCode/getManageList", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject g : team(lead(q, false))) {
				r.put(person(g, new JSONObject()).put("content", byId("members", g.get("uid")).optString("phone"))
						.put("qrcodeindex", g.optString("qrcodeindex", "0")));
			}
			return r;
		});
		route("DoTaskRelQRCode/dispatchQrcode", q -> qrcode(q, q.s("qrcodeindex")));
		route("DoTaskRelQRCode/cancelQrcode", q -> qrcode(q, "0"));
		route("RelQrcode/dispatchQrcode", q -> qrcode(q, q.s("qrcode")));
		route("DoTaskComment/getAllEvaluate", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject g : team(lead(q, false))) {
				r.put(person(g, new JSONObject().put("execid", g.get("id"))).put("evaluate", g.optInt("evaluate")));
			}
			return r;
		});
		route("DoTaskComment/setEvaluate", q -> {
			JSONObject g = member(q, q.s("execid"));
			int stars = q.i("evaluate", 0);
			if (stars < 1 || stars > 5) {
				throw new Refusal("请选择1到5颗星");
			}
			if (g.optInt("evaluate") > 0) {
				throw new Refusal("该成员已经评价过了");
			}
			g.put("evaluate", stars);
			return ok("评价成功");
		});
		route("DoTaskSummary/getTaskMemo", q -> {
			JSONObject g = regOf(q.s("uid"), task(q.s("taskid")).getString("id"));
			return "\"" + (g == null ? "" : g.optString("memo")) + "\"";
		});
		route("DoTaskSummary/setTaskmemo", q -> {
			String exec = q.s("execid");
			JSONObject g = exec.isEmpty() || exec.equals("0") ? regOf(q.user().getString("id"), task(q.s("taskid")).getString("id"))
					: byId("regs", exec);
			if (g == null || !same(g, "uid", q.user().get("id"))) {
				throw new Refusal("报名记录不存在");
			}
			if (q.s("memo").isEmpty()) {
				throw new Refusal("总结内容不可为空");
			}
			g.put("memo", q.s("memo"));
			return ok("提交成功");
		});
		route("MyTaskHasDo/getDoneTaskDetail", q -> {
			JSONObject g = byId("regs", q.s("taskexecid"));
			if (g == null) {
				throw new Refusal("执行记录不存在");
			}
			JSONObject t = task(g.getString("taskid"));
			boolean lead = g.getInt("regtype") == 2;
			JSONArray people = new JSONArray();
			JSONObject r = new JSONObject();
			for (String f : FIGURES) {
				r.put(f, 0);
			}
			for (JSONObject o : lead ? team(g) : List.of(g)) {
				people.put(figures(o, person(o, new JSONObject()).put("taskregid", o.get("id")).put("taskid", t.get("id"))
						.put("evaluate", o.optInt("evaluate")).put("signin", o.optString("signin")).put("signout", o.optString("signout"))));
				for (String f : FIGURES) {
					r.put(f, r.getInt(f) + o.optInt(f));
				}
			}
			boolean paid = (lead ? t.getInt("managersalarytype") : t.getInt("beesalarytype")) == 1;
			return r.put("taskReg", people).put("type", g.getInt("regtype")).put("taskid", t.get("id")).put("X", t.getString("lat"))
					.put("Y", t.getString("lng")).put("exectype", t.getInt("exectype")).put("logo", t.getString("logourl"))
					.put("tasktype", t.getJSONArray("type")).put("memo", g.optString("memo").isEmpty() ? JSONObject.NULL : g.getString("memo"))
					.put("salary", paid ? t.getDouble(lead ? "managersalary" : "beesalary") : 0)
					.put("evaluate", g.optInt("evaluate") > 0 ? g.get("evaluate") : JSONObject.NULL)
					.put("salarydata", t.optJSONObject("salarydata") == null ? new JSONObject() : t.getJSONObject("salarydata"))
					.put("beesalarytype", t.getInt("beesalarytype")).put("address", t.getString("address"))
					.put("taskpointname", t.getString("name")).put("beenum", people.length())
					.put("taskdate", g.optString("signin").isEmpty() ? g.getString("regdate") : g.getString("signin"));
		});
	}

	/** The caller's registration on t; refused when there is none. */
	private static JSONObject myReg(Req q, JSONObject t) throws JSONException {
		JSONObject g = regOf(q.user().getString("id"), t.getString("id"));
		if (g == null) {
			throw new Refusal("您未报名该任务");
		}
		return g;
	}

	/** The caller's manager registration on the task named by "taskid" or "regid". */
	private static JSONObject lead(Req q, boolean strict) throws JSONException {
		JSONObject t = task(q.s("taskid").isEmpty() ? q.s("regid") : q.s("taskid"));
		JSONObject g = regOf(q.user().getString("id"), t.getString("id"));
		if (g == null || g.getInt("regtype") != 2) {
			if (strict) {
				throw new Refusal("您不是该任务的专员");
			}
			return new JSONObject();
		}
		return g;
	}

	/** The bee registrations in the team of manager registration g. */
	private static List<JSONObject> team(JSONObject g) throws JSONException {
		return where("regs", o -> g.has("uid") && same(o, "taskid", g.opt("taskid")) && same(o, "manager", g.opt("uid")) && o != g);
	}

	/** A member registration that the caller manages. */
	private static JSONObject member(Req q, String regid) {
		JSONObject g = byId("regs", regid);
		if (g == null || !same(g, "manager", q.user().opt("id"))) {
			throw new Refusal("该成员不在您的团队中");
		}
		return g;
	}

	private static JSONObject person(JSONObject g, JSONObject into) throws JSONException {
		JSONObject m = byId("members", g.get("uid"));
		return into.put("uid", m.getLong("id")).put("name", m.getString("name")).put("avatar", m.optString("avatarurl"));
	}

	private static JSONObject figures(JSONObject g, JSONObject into) throws JSONException {
		for (String f : FIGURES) {
			into.put(f, g.optInt(f));
		}
		return into;
	}

	private static Object qrcode(Req q, String index) throws JSONException {
		JSONObject own = lead(q, true);
		JSONObject bee = regOf(q.s("beeid"), own.getString("taskid"));
		JSONObject g = member(q, bee == null ? "" : bee.getString("id"));
		if (index.isEmpty()) {
			throw new Refusal("请填写关联号码");
		}
		if (!index.equals("0") && first("regs", o -> same(o, "taskid", own.opt("taskid")) && same(o, "qrcodeindex", index) && o != g) != null) {
			throw new Refusal("该号码已被关联");
		}
		g.put("qrcodeindex", index);
		return ok(index.equals("0") ? "取消成功" : "关联成功");
	}

	private static List<JSONObject> customers(String uid, JSONObject t, String type) throws JSONException {
		List<JSONObject> r = where("customers", c -> same(c, "uid", uid) && same(c, "taskid", t.opt("id")) && same(c, "type", type));
		r.sort(Comparator.comparing((JSONObject c) -> c.optString("inputdate")).reversed());
		for (JSONObject c : r) {
			for (String f : SHOP) {
				c.put(f, c.optString(f));
			}
			c.put("isCorporate", c.optBoolean("isCorporate"));
		}
		return r;
	}

	private static JSONObject addCustomer(Req q) throws JSONException {
		JSONObject t = task(q.s("taskid")), g = myReg(q, t);
		if (q.s("username").isEmpty() && q.s("shopname").isEmpty() || q.s("phone").isEmpty() && q.s("telnum").isEmpty()) {
			throw new Refusal("请填写客户姓名和电话");
		}
		if (!q.s("phone").isEmpty() && first("customers", c -> same(c, "taskid", t.opt("id")) && same(c, "phone", q.s("phone"))) != null) {
			throw new Refusal("该客户已登记");
		}
		String type = q.s("type").equals("1") ? "1" : "2";
		JSONObject c = new JSONObject().put("uid", g.get("uid")).put("taskid", t.get("id")).put("type", type).put("inputdate", now());
		fill(c, q);
		add("customers", c);
		String figure = t.getJSONArray("type").toString().contains("关注公众号") ? "subscribenum" : type.equals("1") ? "phonenum" : "visitnum";
		g.put(figure, g.optInt(figure) + 1);
		return ok("添加成功");
	}

	private static JSONObject updateCustomer(Req q) throws JSONException {
		JSONObject c = byId("customers", q.s("id"));
		if (c == null) {
			throw new Refusal("客户不存在");
		}
		if (q.s("username").isEmpty() && q.s("shopname").isEmpty() || q.s("phone").isEmpty() && q.s("telnum").isEmpty()) {
			throw new Refusal("请填写客户姓名和电话");
		}
		fill(c, q);
		return ok("修改成功");
	}

	private static void fill(JSONObject c, Req q) throws JSONException {
		c.put("username", q.s("username")).put("sex", q.s("sex")).put("phone", q.s("phone"));
		if (q.p.containsKey("shopname")) {
			for (String f : SHOP) {
				c.put(f, q.s(f));
			}
			c.put("isCorporate", q.s("iscorporate").equals("true"));
		}
	}

	/** Photos of task t: all of them, or those of owner (today's only when today is true). */
	private static JSONArray pictures(JSONObject t, String owner, boolean today) throws JSONException {
		List<JSONObject> r = where("pics", p -> same(p, "taskid", t.opt("id")) && (owner.isEmpty() || same(p, "uid", owner))
				&& (!today || isToday(p.optString("inputdate"))));
		r.sort(Comparator.comparing((JSONObject p) -> p.optString("inputdate")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject p : r) {
			a.put(new JSONObject().put("picurl", p.getString("picurl")).put("address", p.optString("address"))
					.put("name", p.optString("name")).put("inputdate", p.getString("inputdate")));
		}
		return a;
	}

	private static List<JSONObject> track(JSONObject g) throws JSONException {
		List<JSONObject> r = where("locations", p -> same(p, "uid", g.opt("uid")) && same(p, "taskid", g.opt("taskid")));
		r.sort(Comparator.comparing((JSONObject p) -> p.optString("inputdate")));
		return r;
	}

	private static JSONArray page(List<JSONObject> all, int from, int size) {
		from = Math.max(0, from);
		return arr(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}
}
