/*
 * Part of the app server's stand-in (see AppServer): the app's releases (the version checks app*.jsp and
 * wecare*.jsp, the APK served with Range requests), the product page, the user header's pages (support, help and
 * feedback), and the parents' feedback with the replies that the maker's staff write (a test plays them with reply).
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class AboutApi {
	static final String APK_PATH = "childphone/apk/";

	static void register(AppServer s) {
		Store st = s.store;
		s.route("childphone/app.jsp", r -> release(s));
		s.route("childphone/app_en.jsp", r -> release(s));
		s.routePrefix(APK_PATH, r -> {
			byte[] apk = st.files.get(r.path);
			String range = r.header("Range");
			if (apk == null || range == null || !range.startsWith("bytes=")) return apk;
			String[] ends = range.substring(6).split("-", -1);
			int from = Integer.parseInt(ends[0].trim());
			int to = ends[1].trim().isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), apk.length - 1);
			if (from > to) {
				r.status = 416;
				r.replyHeaders.put("Content-Range", "bytes */" + apk.length);
				return new byte[0];
			}
			r.status = 206;
			r.replyHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(apk, from, part, 0, part.length);
			return part;
		});
		s.route("appls/produst_list.html", r -> {
			StringBuilder html = new StringBuilder("<html><body><h1>Products</h1><ul>");
			java.util.Set<String> models = new java.util.TreeSet<String>();
			for (JSONObject c : st.children.values()) models.add(c.optString("device_name"));
			for (String m : models) html.append("<li>").append(m).append("</li>");
			return html.append("</ul></body></html>").toString();
		});
		String[][] pages = { { "wechatSupport", "Support", "Follow our service account in WeChat to ask the staff." },
				{ "explanation", "Help", "Bind the watch by its code, then see where it is and set its numbers, zones and alarms." },
				{ "feedback", "Feedback", "Write to the staff under About, Feedback: their replies show there." } };
		for (String[] page : pages) {
			s.route("file/html/" + page[0] + ".html", r -> {
				r.replyHeaders.put("Content-Type", "text/html;charset=UTF-8");
				return "<html><body><h1>" + page[1] + "</h1><p>" + page[2] + "</p></body></html>";
			});
		}
		s.route("childphone/ifc/suggestInfo.html", r -> {
			String adult = r.get("suggest_name");
			if (r.get("suggest_msg").trim().isEmpty() || st.accountById(adult) == null) {
				return AppServer.reply(0, "msg", "no feedback given");
			}
			JSONObject f = new JSONObject().put("suggest_msg", r.get("suggest_msg"))
					.put("time_stamp", String.valueOf(System.currentTimeMillis()))
					.put("suggest_reply", JSONObject.NULL).put("reply_time", JSONObject.NULL);
			st.list("feedback", adult).add(f);
			return AppServer.reply(1, "msg", "Thank you, your feedback number " + st.list("feedback", adult).size() + " was received");
		});
		s.route("childphone/ifc/getSuggestInfo.html", r -> {
			String since = r.get("time_stamp");
			long after = since.matches("\\d+") ? Long.parseLong(since) : -1;
			JSONArray suggests = new JSONArray();
			for (JSONObject f : st.list("feedback", r.get("suggest_name"))) {
				long changed = Math.max(Long.parseLong(f.getString("time_stamp")), f.optLong("reply_time", -1));
				if (changed > after) suggests.put(f);
			}
			return AppServer.reply(1, "suggests", suggests);
		});
	}

	/** Publishes a release: its version, the APK served at childphone/apk/, and updateType ("1" forces it). */
	public static void publish(Store store, int versionCode, String versionName, byte[] apk, String updateType) {
		String path = APK_PATH + "WeCare_" + versionName + ".apk";
		store.files.put(path, apk);
		try {
			store.list("release", "app").add(new JSONObject().put("versionCode", versionCode)
					.put("versionName", versionName).put("path", path).put("updateType", updateType));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The staff's answer to a parent's oldest unanswered feedback. */
	public static void reply(Store store, String adultId, String text) {
		for (JSONObject f : store.list("feedback", adultId)) {
			if (f.isNull("suggest_reply")) {
				try {
					f.put("suggest_reply", text).put("reply_time", String.valueOf(System.currentTimeMillis()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				return;
			}
		}
	}

	/** The newest published release with the APK's full URL, or null (404) while none is published. */
	static JSONObject release(AppServer s) throws JSONException {
		List<JSONObject> releases = s.store.list("release", "app");
		if (releases.isEmpty()) return null;
		JSONObject r = releases.get(releases.size() - 1);
		return new JSONObject().put("versionCode", r.getInt("versionCode")).put("versionName", r.getString("versionName"))
				.put("url", s.url() + r.getString("path")).put("updateType", r.getString("updateType"));
	}
}
