/*
 * Part of the app server's stand-in (see AppServer): the parents' watches. A watch is known to the server with its
 * login id and verification code (addWatch, as the maker registers it); a parent binds it with both, lists, renames
 * and unbinds it; the app's push token is kept per account; wecare.jsp answers with the release AboutApi publishes.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceApi {
	static void register(AppServer s) {
		Store st = s.store;
		s.route("childphone/ifc/childList.html", r -> {
			String adult = r.get("adult_id");
			JSONArray childs = new JSONArray();
			for (JSONObject c : st.children.values()) {
				if (c.optJSONObject("adults") != null && c.getJSONObject("adults").has(adult)) childs.put(view(c, adult));
			}
			return AppServer.ok("childs", childs);
		});
		s.route("childphone/ifc/bindChild.html", r -> {
			String adult = r.get("adult_id");
			JSONObject c = byLoginId(st, r.get("login_id"));
			if (c == null || !c.optString("child_verify").equals(r.get("child_verify")) || st.accountById(adult) == null) {
				return AppServer.fail(1, "no such watch");
			}
			if ("1".equals(c.getJSONObject("adults").optString(adult))) return AppServer.fail(2, "already bound");
			bind(st, adult, c.getString("child_id"));
			return AppServer.ok("childs", new JSONArray().put(view(c, adult)));
		});
		s.route("childphone/ifc/childBandSwitch.html", r -> {
			JSONObject c = st.children.get(r.get("child_id"));
			String adult = r.get("adult_id");
			if (c == null || !c.getJSONObject("adults").has(adult)) return AppServer.fail(1, "not bound");
			c.getJSONObject("adults").put(adult, r.get("use_state"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/updateDeviceAlias.html", r -> {
			JSONObject c = st.children.get(r.get("child_id"));
			if (c == null) return AppServer.fail(1, "no such watch");
			c.put("device_alias", r.get("device_alias")).put("alias_changed", "1");
			return AppServer.ok();
		});
		s.route("childphone/ifc/updateAdultPlatform.html", r -> {
			JSONObject a = st.accountById(r.get("adult_id"));
			if (a == null || r.get("token").isEmpty()) return AppServer.fail(1, "no such account");
			a.put("token", r.get("token")).put("device", r.get("device"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/queryAdultToken.html", r -> {
			JSONObject a = st.accountById(r.get("adult_id"));
			return a == null ? AppServer.fail(1, "no such account") : AppServer.ok("token", a.optString("token"));
		});
		s.route("childphone/wecare.jsp", r -> AboutApi.release(s));
		s.route("childphone/wecare_en.jsp", r -> AboutApi.release(s));
	}

	/** Registers a watch with the server, unbound, as its maker would; returns it (child_id is its key). */
	public static JSONObject addWatch(Store store, String loginId, String verify, String deviceName, String deviceType) {
		JSONObject c = new JSONObject();
		String id = String.valueOf(store.nextId());
		String now = String.valueOf(System.currentTimeMillis());
		try {
			c.put("child_id", id).put("login_id", loginId).put("child_verify", verify).put("child_code", "35" + id)
				.put("device_name", deviceName).put("device_type", deviceType).put("version_type", "1")
				.put("child_number", "").put("child_user", "").put("provider_code", "").put("main_adult_id", "")
				.put("device_alias", "").put("alias_changed", "0").put("need_correct", "0")
				.put("create_time", now).put("lastModifyDate", now).put("adults", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		store.children.put(id, c);
		return c;
	}

	/** Binds a watch to a parent's account; the newest binding comes first in the app's list. */
	public static void bind(Store store, String adultId, String childId) {
		JSONObject c = store.children.get(childId);
		try {
			c.getJSONObject("adults").put(adultId, "1");
			if (c.optString("main_adult_id").isEmpty()) c.put("main_adult_id", adultId);
			c.put("lastModifyDate", String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject byLoginId(Store store, String loginId) {
		for (JSONObject c : store.children.values()) {
			if (c.optString("login_id").equals(loginId)) return c;
		}
		return null;
	}

	/** A watch as one parent sees it: its fields without the code and the other parents, with this binding's state. */
	private static JSONObject view(JSONObject c, String adult) throws JSONException {
		JSONObject v = new JSONObject(c.toString());
		v.remove("child_verify");
		v.remove("adults");
		return v.put("use_state", c.getJSONObject("adults").optString(adult));
	}
}
