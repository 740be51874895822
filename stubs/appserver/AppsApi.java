/*
 * Part of the app server's stand-in (see AppServer): the apps on the child's device (list, install/uninstall
 * commands, detail, app lock) and the app market (lists, recommended lists, recommending an app, APK files).
 * Device replies carry result.code "2000". Whoever plays the watch reports its apps with addDeviceApp and carries
 * out the pending commands with finishCommands.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class AppsApi {
	static void register(AppServer s) {
		Store st = s.store;
		s.route("app/v1/appmanage/list/", r -> {
			JSONArray apps = new JSONArray();
			for (JSONObject app : Store.snapshot(st.list("apps", r.get("device_id")))) {
				apps.put(app);
			}
			return done().put("signal_state", device(st, r).optString("signal_state", "2")).put("apps", apps);
		});
		s.route("app/v1/appmanage/command/", r -> {
			JSONObject app = app(st, r.get("device_id"), r.get("package_name"));
			if (app == null) {
				return new JSONObject().put("result", new JSONObject().put("code", "4004"));
			}
			String power = device(st, r).optString("power_state", "1");
			if ("1".equals(power)) {
				app.put("state", "19".equals(r.get("command")) ? "3" : "4");
			}
			return done().put("power_state", power);
		});
		s.route("app/v1/appmanage/detail/", r -> {
			List<JSONObject> found = Store.snapshot(st.list("appdetail", r.get("package_name")));
			if (found.isEmpty()) {
				return new JSONObject().put("result", new JSONObject().put("code", "4004"));
			}
			JSONArray images = found.get(0).optJSONArray("images");
			return done().put("introduce", found.get(0).optString("introduce")).put("images", images == null ? new JSONArray() : images);
		});
		s.route("app/v1/appmanagepwd/set", r -> {
			JSONArray locks = new JSONArray(r.get("appmanages").isEmpty() ? "[]" : r.get("appmanages"));
			for (int i = 0; i < locks.length(); i++) {
				JSONObject app = app(st, r.get("device_id"), locks.getJSONObject(i).optString("package_name"));
				if (app != null) {
					app.put("valid", locks.getJSONObject(i).optString("valid"));
				}
			}
			return done();
		});
		s.route("app/v1/appmanagepwd/push", r -> {
			JSONObject app = app(st, r.get("device_id"), r.get("package_name"));
			if (app == null) {
				return new JSONObject().put("result", new JSONObject().put("code", "4004"));
			}
			app.put("valid", r.get("valid")).put("valid_time", r.get("valid_time"));
			return done();
		});
		s.route("childphone/ifc/softWareList.html", r -> page(st, r, false));
		s.route("childphone/ifc/softRecommendList.html", r -> page(st, r, true));
		s.route("childphone/ifc/softWareRecommend.html", r -> {
			for (JSONObject app : Store.snapshot(st.list("market", "all"))) {
				if (app.optString("softwareId").equals(r.get("software_id"))) {
					st.list("recommended", r.get("child_id")).add(app);
					return AppServer.ok();
				}
			}
			return AppServer.fail(1, "no such software");
		});
	}

	/** Plays the watch: reports an app on the device (package_name, name, state, showed_group, valid, introduce, images, ...). */
	public static void addDeviceApp(Store store, String deviceId, JSONObject app) {
		store.list("apps", deviceId).add(app);
		store.list("appdetail", app.optString("package_name")).add(app);
	}

	/** Plays the watch: carries out the pending commands, an install (state 3) ends installed (1), an uninstall (4) uploaded (2). */
	public static void finishCommands(Store store, String deviceId) throws Exception {
		for (JSONObject app : Store.snapshot(store.list("apps", deviceId))) {
			String state = app.optString("state");
			app.put("state", "3".equals(state) ? "1" : "4".equals(state) ? "2" : state);
		}
	}

	/** Puts an app into the market, its APK served at market/<package>.apk; returns the market entry. */
	public static JSONObject addMarketApp(AppServer s, String type, boolean recommended, String name, String packageName, byte[] apk) throws Exception {
		String path = "market/" + packageName + ".apk";
		s.store.files.put(path, apk);
		JSONObject app = new JSONObject().put("softwareId", s.store.nextId()).put("softwareName", name)
				.put("softwarePackage", packageName).put("softwareSize", String.valueOf(apk.length))
				.put("softwareDownloadUrl", s.url() + path).put("softwareDownloadNumVirtual", 0)
				.put("softwareGrade", 3).put("softwarePicSmall", "").put("softwareWord", name)
				.put("type", type).put("recommended", recommended);
		s.store.list("market", "all").add(app);
		return app;
	}

	private static JSONObject page(Store st, Request r, boolean recommended) throws Exception {
		JSONArray matching = new JSONArray();
		for (JSONObject app : Store.snapshot(st.list("market", "all"))) {
			if (app.optString("type").equals(r.get("type")) && (!recommended || app.optBoolean("recommended")
					|| st.list("recommended", r.get("child_id")).contains(app))) {
				matching.put(app);
			}
		}
		int size = Math.max(1, Integer.parseInt(r.get("page_size").isEmpty() ? "10" : r.get("page_size")));
		int from = (Math.max(1, Integer.parseInt(r.get("page_number").isEmpty() ? "1" : r.get("page_number"))) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(from + size, matching.length()); i++) {
			list.put(matching.get(i));
		}
		return AppServer.ok("totalRecord", matching.length(), "list", list);
	}

	private static JSONObject done() throws Exception {
		return new JSONObject().put("result", new JSONObject().put("code", "2000"));
	}

	private static JSONObject device(Store st, Request r) {
		JSONObject child = st.children.get(r.get("device_id"));
		return child == null ? new JSONObject() : child;
	}

	private static JSONObject app(Store st, String deviceId, String packageName) {
		return Store.find(st.list("apps", deviceId), "package_name", packageName);
	}
}
