/*
 * Part of the app server's stand-in (see AppServer): where the children are. The watch reports its positions
 * (postPosition, for whoever plays the watch); the app asks for the last one of a child or of all its children,
 * for a child's track between two times, and keeps per child its fences, its timed-location periods, its track
 * upload settings and each parent's footprint notice switches.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

public final class LocationApi {
	static void register(AppServer s) {
		Store st = s.store;
		s.route("childphone/ifc/childPostion.html", r -> {
			JSONObject last = last(st, r.get("child_id"));
			return last == null ? AppServer.fail(2, "the watch has reported no position") : position(last, AppServer.ok());
		});
		s.route("childphone/ifc/childPostionsByAdultId.html", r -> {
			String adult = r.get("adult_id");
			JSONArray data = new JSONArray();
			for (JSONObject c : st.children.values()) {
				JSONObject last = last(st, c.optString("child_id"));
				if (last != null && c.optJSONObject("adults") != null && "1".equals(c.getJSONObject("adults").optString(adult))) {
					data.put(position(last, new JSONObject()).put("device_alias", c.optString("device_alias"))
							.put("alias_changed", c.optString("alias_changed")).put("need_correct", c.optString("need_correct")));
				}
			}
			return AppServer.ok("data", data);
		});
		s.route("childphone/ifc/trackInfoAll.html", r -> {
			String child = r.get("child_id");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long from = format.parse(r.get("start_time")).getTime(), to = format.parse(r.get("end_time")).getTime();
			JSONArray childs = new JSONArray();
			for (JSONObject p : Store.snapshot(st.list("position", child))) {
				long time = p.getLong("time");
				if (time >= from && time <= to && p.optString("postion_type").equals(r.get("postion_type"))) {
					childs.put(new JSONObject().put("latitude", p.get("latitude")).put("longitude", p.get("longitude"))
							.put("place_memo", p.get("place_memo")).put("power_measure", p.get("power_measure"))
							.put("postion_type", p.get("postion_type")).put("posType", p.get("posType"))
							.put("create_time", String.valueOf(time)));
				}
			}
			return AppServer.ok("child_id", child, "childs", childs);
		});

		s.route("childphone/ifc/listAdultArea.html", r -> AppServer.ok("childs", new JSONArray(Store.snapshot(st.list("area", r.get("child_id"))))));
		s.route("childphone/ifc/addAreaSupervise.html", r -> {
			String child = r.get("child_id");
			if (!st.children.containsKey(child)) return AppServer.fail(1, "no such watch");
			String id = String.valueOf(st.nextId());
			st.list("area", child).add(area(r, new JSONObject().put("areaId", id).put("childId", child).put("useState", "1")));
			return AppServer.ok("area_id", id);
		});
		s.route("childphone/ifc/modifyAreaSupervise.html", r -> {
			JSONObject area = Store.find(st.list("area", r.get("child_id")), "areaId", r.get("area_id"));
			if (area == null) return AppServer.fail(1, "no such area");
			area(r, area);
			return AppServer.ok("area_id", r.get("area_id"));
		});
		s.route("childphone/ifc/controlUseState.html", r -> {
			JSONObject area = Store.find(st.list("area", r.get("child_id")), "areaId", r.get("area_id"));
			if (area == null) return AppServer.fail(1, "no such area");
			area.put("useState", r.get("use_state"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/delAreaSupervise.html", r -> {
			List<JSONObject> areas = st.list("area", r.get("child_id"));
			return areas.remove(Store.find(areas, "areaId", r.get("area_id"))) ? AppServer.ok() : AppServer.fail(1, "no such area");
		});

		s.route("childphone/ifc/adultRoadTimeList.html", r -> AppServer.ok("times", new JSONArray(Store.snapshot(st.list("roadtime", r.get("child_id"))))));
		s.route("childphone/ifc/addRoadTime.html", r -> {
			String child = r.get("child_id");
			if (!st.children.containsKey(child)) return AppServer.fail(1, "no such watch");
			String id = String.valueOf(st.nextId());
			st.list("roadtime", child).add(period(r, new JSONObject().put("timeId", id).put("childId", child).put("useState", "1")));
			return AppServer.ok("time_id", id);
		});
		s.route("childphone/ifc/updateRoadTime.html", r -> {
			JSONObject period = Store.find(st.list("roadtime", r.get("child_id")), "timeId", r.get("time_id"));
			if (period == null) return AppServer.fail(1, "no such period");
			period(r, period);
			return AppServer.ok();
		});
		s.route("childphone/ifc/controlRoadTime.html", r -> {
			JSONObject period = Store.find(st.list("roadtime", r.get("child_id")), "timeId", r.get("time_id"));
			if (period == null) return AppServer.fail(1, "no such period");
			period.put("useState", r.get("use_state"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/deleteRoadTime.html", r -> {
			List<JSONObject> periods = st.list("roadtime", r.get("child_id"));
			return periods.remove(Store.find(periods, "timeId", r.get("time_id"))) ? AppServer.ok() : AppServer.fail(1, "no such period");
		});

		s.route("childphone/ifc/initUploadSetting.html", r -> {
			JSONObject reply = AppServer.ok();
			JSONObject settings = settings(st, "upload", r.get("child_id"));
			for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
				String key = keys.next();
				reply.put(key, settings.get(key));
			}
			return reply;
		});
		s.route("childphone/ifc/childDataUpload.html", r -> {
			String kind = uploadKind(r.get("upload_type"));
			if (kind == null || !r.get("change_state").matches("[12]")) return AppServer.fail(1, "bad upload setting");
			settings(st, "upload", r.get("child_id")).put("upload_" + kind + "_track", r.get("change_state"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/uploadIntervalTime.html", r -> {
			String kind = uploadKind(r.get("operate_type"));
			if (kind == null || !r.get("interval_miniute").matches("\\d+")) return AppServer.fail(1, "bad interval");
			settings(st, "upload", r.get("child_id")).put("upload_" + kind + "_track_time", r.get("interval_miniute"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/adultReceiveState.html", r -> {
			if (st.accountById(r.get("adult_id")) == null || !r.get("accept_state").matches("[12]")) {
				return AppServer.fail(1, "bad switch");
			}
			settings(st, "receive/" + r.get("adult_id"), r.get("child_id")).put(r.get("operate_type"), r.get("accept_state"));
			return AppServer.ok();
		});
	}

	/** The watch reports a position (time in epoch ms); postion_type is "1" for a cell-tower fix, "2" for GPS. */
	public static JSONObject postPosition(Store store, String childId, double latitude, double longitude, String postionType,
			String placeMemo, int power, int signal, long time) {
		JSONObject p = new JSONObject();
		try {
			p.put("child_id", childId).put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude))
					.put("postion_type", postionType).put("posType", "1").put("place_memo", placeMemo)
					.put("power_measure", String.valueOf(power)).put("signal_value", String.valueOf(signal)).put("time", time);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		store.list("position", childId).add(p);
		return p;
	}

	/** The kept settings of one kind for one child (upload settings, a parent's footprint switches). */
	public static JSONObject settings(Store store, String kind, String childId) {
		return store.settings(kind, childId);
	}

	private static JSONObject last(Store store, String childId) throws Exception {
		JSONObject last = null;
		for (JSONObject p : Store.snapshot(store.list("position", childId))) {
			if (last == null || p.getLong("time") >= last.getLong("time")) last = p;
		}
		return last;
	}

	private static JSONObject position(JSONObject p, JSONObject into) throws Exception {
		for (String key : new String[] { "child_id", "latitude", "longitude", "postion_type", "place_memo", "power_measure", "signal_value" }) {
			into.put(key, p.get(key));
		}
		return into.put("postion_time", String.valueOf(p.getLong("time")));
	}

	private static JSONObject area(Request r, JSONObject area) throws Exception {
		return area.put("areaName", r.get("area_name")).put("latitude", r.get("latitude")).put("longitude", r.get("longitude"))
				.put("areaRadius", r.get("area_radius")).put("superviseType", r.get("supervise_type")).put("isSchool", r.get("is_school"));
	}

	/** isRepeat is left empty for a period that does not repeat, as the app reads it. */
	private static JSONObject period(Request r, JSONObject period) throws Exception {
		return period.put("childDay", r.get("week")).put("startDateTime", r.get("start_time")).put("endDateTime", r.get("end_time"))
				.put("isRepeat", "1".equals(r.get("is_repeat")) ? "1" : "");
	}

	private static String uploadKind(String type) {
		return "1".equals(type) ? "common" : "2".equals(type) ? "road" : "3".equals(type) ? "area" : null;
	}

}
