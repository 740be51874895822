/*
 * Part of the app server's stand-in (see AppServer): the health paths. The walker's profile is kept per watch (imei);
 * the day totals of steps, the heart-rate readings and the temperatures are what the watch or the thermometer
 * reports (postSteps and postHeartRate play the watch in a run or test; the app uploads the temperatures), and the
 * thermometer's users are kept per account. Every list is answered from what was kept, filtered by the request.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class HealthApi {
	static final String IFC = "childphone/ifc/";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register(AppServer s) {
		Store st = s.store;

		// pedometer: the watch's day totals in [beginDate, endDate], their sums and the walker's profile
		s.route(IFC + "findSportsData.html", r -> {
			String imei = r.get("imei");
			JSONObject profile = profile(st, imei);
			long begin = time(r.get("beginDate")), end = time(r.get("endDate"));
			JSONArray data = new JSONArray();
			int cal = 0, step = 0;
			double li = 0;
			for (JSONObject d : st.list("steps", imei)) {
				long t = d.getLong("createTime");
				if (t < begin || t > end) continue;
				data.put(new JSONObject(d.toString()).put("userId", profile == null ? "" : profile.optString("userId")));
				cal += d.getInt("calorie");
				step += d.getInt("stepNum");
				li += d.getDouble("li");
			}
			JSONObject reply = AppServer.ok("data", data, "sumdata", new JSONArray().put(new JSONObject().put("cal", cal).put("li", li).put("step", step)));
			return profile == null ? reply : reply.put("userInfo", profile);
		});
		s.route(IFC + "findSportsUserInfo.html", r -> {
			JSONObject profile = profile(st, r.get("imei"));
			return profile == null ? AppServer.fail(1, "no profile") : AppServer.ok("data", profile);
		});
		s.route(IFC + "saveSportsUserInfo.html", r -> {
			JSONObject c = r.content();
			JSONObject profile = profile(st, c.optString("imei"));
			if (profile == null) {
				profile = new JSONObject().put("imei", c.optString("imei")).put("userId", st.nextId()).put("createTime", System.currentTimeMillis());
				st.list("sportsUser", "all").add(profile);
			}
			for (String key : new String[]{"name", "sex", "age", "height", "weight"}) profile.put(key, c.get(key));
			return AppServer.ok("data", new JSONObject().put("userId", profile.getInt("userId")).put("createTime", profile.getLong("createTime")));
		});
		s.route(IFC + "getWalkDetailInfo.html", r -> {
			JSONObject child = st.children.get(r.get("under_control_id"));
			return child == null ? AppServer.fail(1, "no such watch") : AppServer.ok("wdi_list", new JSONArray(st.list("steps", child.optString("child_code"))));
		});

		// heart rate: the watch's readings between start_time and end_time
		s.route(IFC + "getClientHeartRateList.html", r -> {
			long begin = time(r.get("start_time")), end = time(r.get("end_time"));
			JSONArray list = new JSONArray();
			for (JSONObject h : st.list("heartRate", r.get("under_control_id"))) {
				long t = time(h.getString("createTime"));
				if (t >= begin && t <= end) list.put(h);
			}
			return AppServer.ok("list_bean", list);
		});

		// thermometer users of an account (type 1 may be deleted), and their temperatures by day
		s.route(IFC + "findHealthUserInfoAll.html", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject u : st.list("healthUser", "all")) {
				if (u.optString("adultId").equals(r.get("adultId"))) data.put(u);
			}
			return AppServer.ok("data", data);
		});
		s.route(IFC + "saveHealthUserInfo.html", r -> {
			JSONObject user = healthUser(st, r.get("userId"));
			if (user == null) {
				user = new JSONObject().put("userId", st.nextId()).put("adultId", Integer.parseInt(r.get("adultId")))
						.put("createTime", System.currentTimeMillis()).put("type", 1);
				st.list("healthUser", "all").add(user);
			}
			user.put("name", r.get("name"));
			if (!r.get("type").isEmpty()) user.put("type", Integer.parseInt(r.get("type")));
			return AppServer.ok("userId", user.getInt("userId"), "createTime", user.getLong("createTime"));
		});
		s.route(IFC + "deleteHealthUserInfo.html", r -> {
			JSONObject user = healthUser(st, r.get("userId"));
			if (user == null) return AppServer.fail(1, "no such user");
			st.list("healthUser", "all").remove(user);
			return AppServer.ok();
		});
		s.route(IFC + "saveTemperature.html", r -> {
			if (healthUser(st, r.get("userId")) == null || r.get("tempData").isEmpty()) return AppServer.fail(1, "no such user");
			st.list("temperature", r.get("userId")).add(new JSONObject().put("adultId", Integer.parseInt(r.get("adultId")))
					.put("userId", Integer.parseInt(r.get("userId"))).put("tempData", r.get("tempData")).put("createTime", System.currentTimeMillis()));
			return AppServer.ok();
		});
		s.route(IFC + "queryTemperature.html", r -> {
			String day = r.get("dateTime");
			JSONArray data = new JSONArray();
			for (JSONObject t : st.list("temperature", r.get("userId"))) {
				if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(t.getLong("createTime"))).equals(day)) data.put(t);
			}
			return AppServer.ok("data", data);
		});
	}

	/** The watch reports one day's totals (a later report of the same day replaces it). */
	public static void postSteps(Store store, String imei, String day, int stepNum, int calorie, double li) throws Exception {
		List<JSONObject> days = store.list("steps", imei);
		String createTimeStr = day + " 00:00:00";
		synchronized (days) {
			days.removeIf(d -> d.optString("createTimeStr").equals(createTimeStr));
			days.add(new JSONObject().put("imei", imei).put("stepNum", stepNum).put("calorie", calorie).put("li", li)
					.put("createTime", time(createTimeStr)).put("createTimeStr", createTimeStr));
			days.sort((a, b) -> Long.compare(a.optLong("createTime"), b.optLong("createTime")));
		}
	}

	/** The watch reports a heart rate taken at the given time (yyyy-MM-dd HH:mm:ss). */
	public static void postHeartRate(Store store, String childId, String createTime, int rate) throws Exception {
		store.list("heartRate", childId).add(new JSONObject().put("id", String.valueOf(store.nextId()))
				.put("rate", String.valueOf(rate)).put("createTime", createTime));
	}

	private static JSONObject profile(Store st, String imei) {
		for (JSONObject p : st.list("sportsUser", "all")) {
			if (p.optString("imei").equals(imei)) return p;
		}
		return null;
	}

	private static JSONObject healthUser(Store st, String userId) {
		return Store.find(st.list("healthUser", "all"), "userId", userId);
	}

	private static long time(String s) throws Exception {
		return new SimpleDateFormat(TIME).parse(s).getTime();
	}
}
