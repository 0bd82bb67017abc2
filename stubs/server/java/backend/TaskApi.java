// Stand-in for the app's backend server: finding tasks, task detail, registrations, sign-in/out.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskApi {

	static void register() {
		for (String type : new String[] { "TabFindTask", "TabHome" }) {
			route(type + "/getadvpic", q -> {
				JSONArray r = new JSONArray();
				for (JSONObject a : where("ads", o -> city(o.optString("city")).equals(city(q.s("city"))))) {
					r.put(new JSONObject().put("picurl", a.getString("picurl")).put("taskpointid", a.getLong("taskpointid")));
				}
				return r;
			});
		}
		route("TabHome/gettask", q -> rows(where("tasks", t -> !ended(t) && city(t.optString("city")).equals(city(q.s("city"))))));
		route("TabFindTask/getdistrict", q -> {
			JSONObject c = first("cities", o -> city(o.optString("city")).equals(city(q.s("city"))));
			return c == null ? new JSONArray() : c.getJSONArray("districts");
		});
		route("TabFindTask/getTaskContent", q -> db.getJSONArray("tasktypes"));
		route("TabFindTask/getTaskType", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject e : list("exectypes")) {
				r.put(e.getString("name"));
			}
			return r;
		});
		route("TabFindTask/findTask", q -> {
			String exec = "";
			for (JSONObject e : list("exectypes")) {
				exec = e.getString("name").equals(q.s("exectype")) ? e.getString("id") : exec;
			}
			String execId = exec, content = q.s("tasktype"), region = q.s("region"), town = city(q.s("city"));
			boolean urgent = q.s("isurgent").equals("1") || q.s("isurgent").equals("true");
			List<JSONObject> found = where("tasks", t -> !ended(t)
					&& (town.isEmpty() || city(t.optString("city")).equals(town))
					&& (region.isEmpty() || same(t, "district", region))
					&& (content.isEmpty() || t.optJSONArray("type").toString().contains("\"" + content + "\""))
					&& (q.s("exectype").isEmpty() || same(t, "exectype", execId))
					&& (!urgent || t.optBoolean("isurgent")));
			found.sort(Comparator.comparing((JSONObject t) -> t.optString("inputdate")).reversed());
			int from = Math.max(0, q.i("index", 0));
			return rows(found.subList(Math.min(from, found.size()), Math.min(from + q.i("pageSize", 20), found.size())));
		});
		route("MapSearch/getmap", q -> {
			double lng = Double.parseDouble(q.s("X")), lat = Double.parseDouble(q.s("Y")), range = q.i("distance", 10000);
			JSONArray r = new JSONArray();
			for (JSONObject t : where("tasks", t -> !ended(t))) {
				if (distance(lat, lng, t.getDouble("lat"), t.getDouble("lng")) <= range) {
					r.put(new JSONObject().put("X", t.getDouble("lng")).put("Y", t.getDouble("lat"))
							.put("type", t.getJSONArray("type").optString(0)).put("taskpointid", t.getLong("id")));
				}
			}
			return r;
		});

		// the public task detail
		route("TaskDetail/getDetail", q -> {
			JSONObject t = task(q.s("taskpointid"));
			JSONObject d = row(t).put("servicephone", t.optString("servicephone")).put("inputdate", t.getString("inputdate"))
					.put("favoritenum", where("favorites", o -> same(o, "taskid", t.opt("id"))).size())
					.put("heartnum", where("hearts", o -> same(o, "taskid", t.opt("id"))).size())
					.put("managernum", t.getInt("managernum")).put("beenum", t.getInt("beenum")).put("viewnum", t.optInt("viewnum"))
					.put("taskmemo", t.optString("taskmemo")).put("X", t.getString("lat")).put("Y", t.getString("lng"));
			JSONArray regs = new JSONArray();
			for (JSONObject g : where("regs", o -> same(o, "taskid", t.opt("id")))) {
				JSONObject m = byId("members", g.get("uid"));
				regs.put(new JSONObject().put("id", g.get("uid")).put("regid", g.get("id")).put("name", m.optString("name"))
						.put("avatarurl", m.optString("avatarurl")));
			}
			return new JSONObject().put("detail", d).put("reglist", regs);
		});
		route("TaskDetail/taskreg", q -> {
			JSONObject m = q.user();
			if (!q.s("regtype").equals("0")) {
				return register(m, task(q.s("taskpointid")), q.s("regtype"));
			}
			String password = q.s("password"), id = q.s("taskpointid");
			JSONObject t = password.isEmpty() ? null : first("tasks", o -> same(o, "password", password)
					&& (id.isEmpty() || id.equals("0") || same(o, "id", id)));
			if (t == null) {
				throw new Refusal("报名密码错误");
			}
			JSONObject reg = register(m, t, "1");
			JSONObject lead = first("regs", o -> same(o, "taskid", t.opt("id")) && same(o, "regtype", 2));
			byId("regs", reg.get("data")).put("manager", lead == null ? 0 : lead.get("uid"));
			return reg;
		});
		route("TaskDetail/getTaskView", q -> {
			JSONObject t = task(q.s("taskpointid"));
			t.put("viewnum", t.optInt("viewnum") + 1);
			return ok("OK");
		});
		route("TaskDetail/taskHeart", q -> {
			JSONObject t = task(q.s("taskpointid"));
			String who = q.s("uid").isEmpty() || q.s("uid").equals("0") ? "d" + q.s("androidid") : "u" + q.s("uid");
			if (first("hearts", o -> same(o, "taskid", t.opt("id")) && same(o, "who", who)) != null) {
				throw new Refusal("已经点过赞");
			}
			add("hearts", new JSONObject().put("taskid", t.get("id")).put("who", who));
			return ok("OK");
		});
		route("TaskDetail/favorite", q -> {
			JSONObject m = q.user(), t = task(q.s("taskpointid"));
			if (first("favorites", o -> same(o, "uid", m.opt("id")) && same(o, "taskid", t.opt("id"))) != null) {
				throw new Refusal("已经收藏该任务");
			}
			add("favorites", new JSONObject().put("uid", m.get("id")).put("taskid", t.get("id")));
			return ok("OK");
		});
		route("TaskDetail/getComment", q -> {
			List<JSONObject> all = where("comments", o -> same(o, "taskid", q.s("taskpointid")));
			all.sort(Comparator.comparing((JSONObject o) -> o.optString("inputdate")).reversed());
			int from = Math.max(0, q.i("offset", 0));
			JSONArray r = new JSONArray();
			for (JSONObject c : all.subList(Math.min(from, all.size()), Math.min(from + q.i("pagesize", 5), all.size()))) {
				JSONObject m = byId("members", c.get("uid"));
				r.put(new JSONObject().put("name", m.optString("name")).put("avatarurl", m.optString("avatarurl"))
						.put("content", c.getString("content")).put("inputdate", c.getString("inputdate")));
			}
			return r;
		});
		route("TaskDetail/addcomment", q -> {
			JSONObject m = q.user(), t = task(q.s("taskpointid"));
			if (q.s("content").isEmpty()) {
				throw new Refusal("评论内容不可为空");
			}
			add("comments", new JSONObject().put("uid", m.get("id")).put("taskid", t.get("id")).put("content", q.s("content"))
					.put("inputdate", now()));
			return ok("评论成功");
		});

		// registration by day
		route("TaskDetailRelDate/getServerDate", q -> "\"" + LocalDate.now() + "\"");
		route("TaskDetailRelDate/getDetail", q -> {
			JSONObject t = task(q.s("taskpointid"));
			LocalDate from = LocalDate.parse(q.s("begin").replace("\"", "")), to = LocalDate.parse(q.s("end").replace("\"", ""));
			JSONArray r = new JSONArray();
			for (LocalDate d = day(t.getString("begin")); !d.isAfter(day(t.getString("end"))); d = d.plusDays(1)) {
				if (d.isBefore(from) || d.isAfter(to)) {
					continue;
				}
				String dayId = dayId(t, d);
				r.put(new JSONObject().put("id", dayId).put("taskdate", d + "T00:00:00")
						.put("isreg", first("dayregs", o -> same(o, "dayid", dayId) && same(o, "uid", q.s("uid"))) != null)
						.put("beesalarydata", t.optJSONObject("salarydata") == null ? new JSONObject() : t.getJSONObject("salarydata"))
						.put("beesalarytype", t.getInt("beesalarytype")).put("beesalary", t.getDouble("beesalary"))
						.put("managersalary", t.getDouble("managersalary")).put("beenum", t.getInt("beenum"))
						.put("managernum", t.getInt("managernum")).put("regbeenum", dayCount(dayId, 1))
						.put("regmanagernum", dayCount(dayId, 2)));
			}
			return r;
		});
		route("TaskDetailRelDate/RegTask", q -> {
			JSONObject m = q.user(), t = task(q.s("taskpointid"));
			JSONArray days = new JSONArray(q.s("data").isEmpty() ? "[]" : q.s("data"));
			JSONArray succ = new JSONArray(), succDates = new JSONArray(), failDates = new JSONArray();
			JSONObject why = new JSONObject();
			for (int i = 0; i < days.length(); i++) {
				String dayId = days.getJSONObject(i).getString("id");
				int type = days.getJSONObject(i).optInt("type", 1);
				LocalDate d = day(t.getString("begin")).plusDays(Long.parseLong(dayId) % 1000);
				String date = d + "T00:00:00", reason = null;
				if (!dayId.equals(dayId(t, d)) || d.isAfter(day(t.getString("end")))) {
					reason = "不是该任务的日期";
				} else if (!d.isAfter(LocalDate.now())) {
					reason = "已过报名时间";
				} else if (type == 2 && !m.optBoolean("candomanage")) {
					reason = "没有专员权限";
				} else if (first("dayregs", o -> same(o, "dayid", dayId) && same(o, "uid", m.opt("id"))) != null) {
					reason = "已报名";
				} else if (dayCount(dayId, type) >= t.getInt(type == 2 ? "managernum" : "beenum")) {
					reason = "名额已满";
				} else if (regOf(m.getString("id"), t.getString("id")) == null) {
					try {
						register(m, t, String.valueOf(type));
					} catch (Refusal e) {
						reason = e.getMessage();
					}
				}
				if (reason != null) {
					failDates.put(date);
					why.put(date, reason);
					continue;
				}
				add("dayregs", new JSONObject().put("dayid", dayId).put("uid", m.get("id")).put("taskid", t.get("id")).put("type", type));
				succ.put(Long.parseLong(dayId));
				succDates.put(date);
			}
			return ok(succ.length() > 0 ? "报名成功" : "报名失败").put("data", new JSONObject().put("succlist", succ)
					.put("succdatelist", succDates).put("faildatelist", failDates).put("msg", why));
		});

		// my tasks
		route("TabDoTask/getlist", q -> {
			List<JSONObject> regs = where("regs", g -> same(g, "uid", q.user().optString("id")) && !ended(task(g.optString("taskid"))));
			regs.sort(Comparator.comparing((JSONObject g) -> g.optString("regdate")).reversed());
			int from = Math.max(0, q.i("index", 0));
			JSONArray r = new JSONArray();
			for (JSONObject g : regs.subList(Math.min(from, regs.size()), Math.min(from + q.i("pageSize", 20), regs.size()))) {
				r.put(row(task(g.getString("taskid"))).put("regid", g.get("id")).put("regdate", g.getString("regdate"))
						.put("taskexectype", g.getInt("regtype")));
			}
			return r;
		});
		route("MyTask/getFavoriteTaskList", q -> {
			JSONArray r = new JSONArray();
			for (JSONObject f : where("favorites", o -> same(o, "uid", q.user().optString("id")))) {
				JSONObject t = task(f.getString("taskid"));
				r.put(new JSONObject().put("fid", f.getLong("id")).put("tpid", t.getLong("id")).put("taskname", t.getString("name"))
						.put("logourl", t.getString("logourl")).put("beesalarytype", t.getInt("beesalarytype"))
						.put("salary", t.getDouble("beesalary")).put("newpublishdate", t.getString("inputdate"))
						.put("begindate", t.getString("begin")).put("enddate", t.getString("end"))
						.put("tasktype", t.getJSONArray("type")).put("exectype", t.getInt("exectype")));
			}
			return r;
		});
		route("MyTask/getFinishedTaskList", q -> {
			List<JSONObject> done = where("regs", g -> same(g, "uid", q.user().optString("id")) && !g.optString("signout").isEmpty());
			done.sort(Comparator.comparing((JSONObject g) -> g.optString("signout")).reversed());
			JSONArray r = new JSONArray();
			for (JSONObject g : done) {
				r.put(row(task(g.getString("taskid"))).put("taskexecid", g.get("id")).put("taskexectype", g.getInt("regtype"))
						.put("taskdate", g.getString("signin")));
			}
			return r;
		});
		route("MyTask/delFavoriteTask", q -> {
			JSONObject f = byId("favorites", q.s("fid"));
			if (f == null) {
				throw new Refusal("该收藏不存在");
			}
			remove("favorites", f);
			return ok("删除成功").put("data", f.getLong("id"));
		});

		// a registered task
		route("DoTaskDetail/getdetail", q -> {
			JSONObject g = ownReg(q), t = task(g.getString("taskid"));
			JSONObject lead = byId("members", g.opt("manager"));
			return row(t).put("servicephone", t.optString("servicephone")).put("regtype", g.getString("regtype"))
					.put("beenum", t.getString("beenum")).put("managernum", t.getString("managernum"))
					.put("manager", lead == null ? JSONObject.NULL : lead.getString("name")).put("taskmemo", t.optString("taskmemo"))
					.put("X", t.getString("lat")).put("Y", t.getString("lng"))
					.put("istaskbegin", LocalDate.now().isBefore(day(t.getString("begin"))));
		});
		route("DoTaskDetail/gethassignin", q -> {
			JSONObject g = regOf(q.s("uid"), q.s("taskid"));
			return String.valueOf(g != null && signedIn(g));
		});
		route("DoTaskDetail/getCancelTaskMsg", q -> {
			JSONObject g = byId("regs", q.s("regid"));
			if (g == null) {
				throw new Refusal("报名记录不存在");
			}
			long hours = Math.max(0, ChronoUnit.HOURS.between(LocalDateTime.now(), time(task(g.getString("taskid")).getString("begin"))));
			return new JSONObject().put("time", hours >= 24 ? hours / 24 + "天" : hours + "小时").put("exp", "-" + penalty(g));
		});
		route("DoTaskDetail/canceltask", q -> {
			JSONObject g = ownReg(q), m = q.user(), t = task(g.getString("taskid"));
			if (!g.optString("signin").isEmpty()) {
				throw new Refusal("任务已执行，不能取消");
			}
			int penalty = penalty(g);
			m.put("experience", Math.max(0, m.optDouble("experience", 0) - penalty));
			remove("regs", g);
			for (JSONObject d : where("dayregs", o -> same(o, "uid", m.opt("id")) && same(o, "taskid", t.opt("id")))) {
				remove("dayregs", d);
			}
			for (JSONObject bee : where("regs", o -> same(o, "taskid", t.opt("id")) && same(o, "manager", m.opt("id")))) {
				bee.put("manager", 0);
			}
			return ok("取消成功，扣除" + penalty + "经验值");
		});
		route("DoTaskDetail/signin", q -> {
			JSONObject g = ownReg(q), t = task(g.getString("taskid"));
			if (LocalDate.now().isBefore(day(t.getString("begin")))) {
				throw new Refusal("任务尚未开始");
			}
			if (ended(t)) {
				throw new Refusal("任务已结束");
			}
			if (g.getInt("regtype") == 1 && t.getInt("exectype") == 2 && byId("members", g.opt("manager")) == null) {
				throw new Refusal("请先设置管理归属");
			}
			if (signedIn(g)) {
				throw new Refusal("您今天已经签到了");
			}
			g.put("signin", now()).put("signout", "");
			return ok("签到成功");
		});
		route("DoTaskDetail/signout", q -> {
			JSONObject g = ownReg(q);
			if (!signedIn(g)) {
				throw new Refusal("您还没有签到");
			}
			g.put("signout", now());
			return ok("签退成功");
		});
	}

	// ---- shared with WorkApi ----

	static JSONObject task(String id) {
		JSONObject t = byId("tasks", id);
		if (t == null) {
			JSONObject g = byId("regs", id);
			t = g == null ? null : byId("tasks", g.opt("taskid"));
		}
		if (t == null) {
			throw new Refusal("任务不存在");
		}
		return t;
	}

	/** The fields every task list row carries. */
	static JSONObject row(JSONObject t) throws JSONException {
		return new JSONObject().put("taskpointid", t.getLong("id")).put("name", t.getString("name")).put("logourl", t.getString("logourl"))
				.put("address", t.getString("address")).put("publicdate", t.getString("inputdate")).put("begin", t.getString("begin"))
				.put("end", t.getString("end")).put("type", t.getJSONArray("type")).put("exectype", t.getInt("exectype"))
				.put("beesalarytype", t.getInt("beesalarytype")).put("beesalary", t.getDouble("beesalary"))
				.put("managersalarytype", t.getInt("managersalarytype")).put("managersalary", t.getDouble("managersalary"));
	}

	static JSONArray rows(List<JSONObject> tasks) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject t : tasks) {
			r.put(row(t));
		}
		return r;
	}

	static JSONObject regOf(String uid, String taskid) throws JSONException {
		return first("regs", g -> same(g, "uid", uid) && same(g, "taskid", taskid));
	}

	/** The caller's registration named by regid, or else by taskid. */
	static JSONObject ownReg(Req q) throws JSONException {
		JSONObject m = q.user();
		JSONObject g = q.s("regid").isEmpty() ? regOf(m.getString("id"), task(q.s("taskid")).getString("id")) : byId("regs", q.s("regid"));
		if (g == null || !same(g, "uid", m.get("id"))) {
			throw new Refusal("报名记录不存在");
		}
		return g;
	}

	static boolean signedIn(JSONObject g) {
		String in = g.optString("signin"), out = g.optString("signout");
		return isToday(in) && (out.isEmpty() || out.compareTo(in) < 0);
	}

	static boolean ended(JSONObject t) {
		return day(t.optString("end")).isBefore(LocalDate.now());
	}

	static LocalDate day(String time) {
		return LocalDate.parse(time.substring(0, 10));
	}

	private static JSONObject register(JSONObject m, JSONObject t, String regtype) throws JSONException {
		if (ended(t)) {
			throw new Refusal("任务已结束");
		}
		if (regOf(m.getString("id"), t.getString("id")) != null) {
			throw new Refusal("您已报名该任务");
		}
		if (!regtype.equals("1") && !regtype.equals("2")) {
			throw new Refusal("请选择报名类型");
		}
		if (regtype.equals("2") && !m.optBoolean("candomanage")) {
			throw new Refusal("您还没有专员权限");
		}
		if (where("regs", g -> same(g, "taskid", t.opt("id")) && same(g, "regtype", regtype)).size()
				>= t.getInt(regtype.equals("2") ? "managernum" : "beenum")) {
			throw new Refusal("报名人数已满");
		}
		JSONObject g = add("regs", new JSONObject().put("uid", m.get("id")).put("taskid", t.get("id"))
				.put("regtype", Integer.parseInt(regtype)).put("regdate", now()).put("manager", 0).put("qrcodeindex", "0")
				.put("signin", "").put("signout", "").put("evaluate", 0).put("memo", "")
				.put("downloadnum", 0).put("subscribenum", 0).put("distributenum", 0).put("phonenum", 0).put("visitnum", 0));
		AccountApi.message(m.getString("id"), 2, "您已成功报名任务“" + t.getString("name") + "”，请按时签到。");
		return ok("报名成功").put("data", g.get("id"));
	}

	/** Experience lost by cancelling: more once the start is less than a day away. */
	private static int penalty(JSONObject g) {
		return time(task(g.optString("taskid")).optString("begin")).isBefore(LocalDateTime.now().plusDays(1)) ? 10 : 5;
	}

	private static String dayId(JSONObject t, LocalDate d) throws JSONException {
		return String.valueOf(t.getLong("id") * 1000 + ChronoUnit.DAYS.between(day(t.getString("begin")), d));
	}

	private static int dayCount(String dayId, int type) throws JSONException {
		return where("dayregs", o -> same(o, "dayid", dayId) && same(o, "type", type)).size();
	}

	/** Metres between two points. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}
}
