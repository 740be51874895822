/*
 * Part of the app server's stand-in (see AppServer): the remote paths. Commands for a bound watch (take a photo,
 * start/stop a video or a recording, call back, lock/sleep/shut down) are taken when the watch is bound to the
 * parent, and stay in the store's requests. The photos, videos and recordings that whoever plays the watch posts
 * (postPhoto, postVideo, postRecording) are served at their url and listed by time; the app deletes them. The
 * recreation (game) times are kept per child under "recreation", in the shape the lists answer them (CareApi's lock
 * screen lists them too).
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RemoteApi {
	static final String IFC = "childphone/ifc/";
	/** The kinds of file the watch sends, by deleteClientFile's file_type: picture 1, audio 2, video 3. */
	static final String[] KINDS = {"", "picture", "audio", "video"};
	private static final AtomicLong lastTime = new AtomicLong();

	static void register(AppServer s) {
		Store st = s.store;
		for (String path : new String[]{"telnetPicture", "telnetVideo", "recordListen", "monitorDevice"}) {
			s.route(IFC + path + ".html", r -> bound(st, r) ? AppServer.ok() : AppServer.fail(1, "not bound"));
		}
		// lock 4 / unlock 5, sleep 6 / wake 7, shut down 3; the commands stay in the store's requests (CareApi reads the lock state there)
		s.route(IFC + "telnetOperate.html", r -> {
			if (!bound(st, r)) return AppServer.reply(1, "ret_code", 1, "msg", "not bound");
			if (!r.get("action_type").matches("[3-7]")) return AppServer.reply(2, "ret_code", 2, "msg", "unknown action");
			return AppServer.ok("ret_code", 0);
		});
		s.route(IFC + "getClientPictureListByTimestamp.html", r -> list(st, "picture", r));
		s.route(IFC + "getClientMovieListByTimestamp.html", r -> list(st, "video", r));
		s.route(IFC + "getClientAudioListByTimestamp.html", r -> list(st, "audio", r));
		s.route(IFC + "deleteClientFile.html", r -> {
			int type = r.get("file_type").matches("[123]") ? Integer.parseInt(r.get("file_type")) : 0;
			if (type == 0 || !bound(st, r)) return AppServer.fail(1, "no such file");
			List<String> times = Arrays.asList(r.get("create_time").split(","));
			int before = st.list(KINDS[type], r.get("child_id")).size();
			st.list(KINDS[type], r.get("child_id")).removeIf(f -> times.contains(f.optString("createTime")));
			return AppServer.ok("count", before - st.list(KINDS[type], r.get("child_id")).size());
		});

		// recreation (game) times
		s.route(IFC + "adultRecreationTimeList.html", r -> AppServer.ok("times", new JSONArray(st.list("recreation", r.get("child_id")))));
		s.route(IFC + "addRecreationTime.html", r -> {
			if (!bound(st, r)) return AppServer.fail(1, "not bound");
			int id = st.nextId();
			JSONObject t = new JSONObject().put("timeId", id).put("childId", r.get("child_id"))
					.put("createTime", String.valueOf(System.currentTimeMillis())).put("useState", 1);
			st.list("recreation", r.get("child_id")).add(set(t, r));
			return AppServer.ok("time_id", id);
		});
		s.route(IFC + "updateRecreationTime.html", r -> {
			JSONObject t = time(st, r);
			if (t == null) return AppServer.fail(1, "no such time");
			set(t, r);
			return AppServer.ok();
		});
		s.route(IFC + "controlRecreationTime.html", r -> {
			JSONObject t = time(st, r);
			if (t == null || !r.get("use_state").matches("[12]")) return AppServer.fail(1, "no such time");
			t.put("useState", Integer.parseInt(r.get("use_state")));
			return AppServer.ok();
		});
		s.route(IFC + "deleteRecreationTime.html", r -> {
			JSONObject t = time(st, r);
			if (t == null) return AppServer.fail(1, "no such time");
			st.list("recreation", r.get("child_id")).remove(t);
			return AppServer.ok();
		});
	}

	/** Plays the watch: a photo taken with the front or back camera; returns its entry (id, url, createTime). */
	public static JSONObject postPhoto(AppServer s, String childId, boolean front, byte[] jpeg) {
		return post(s, "picture", childId, (front ? "front_" : "back_") + "%d.jpg", jpeg);
	}

	/** Plays the watch: a video recorded with the front or back camera. */
	public static JSONObject postVideo(AppServer s, String childId, boolean front, byte[] mp4) {
		return post(s, "video", childId, (front ? "front_" : "back_") + "%d.mp4", mp4);
	}

	/** Plays the watch: a sound recording. */
	public static JSONObject postRecording(AppServer s, String childId, byte[] amr) {
		return post(s, "audio", childId, "%d.amr", amr);
	}

	private static JSONObject post(AppServer s, String kind, String childId, String name, byte[] data) {
		long time = lastTime.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
		String url = "/upload/" + childId + "/" + kind + "/" + String.format(name, time);
		s.store.files.put("file" + url, data);
		JSONObject f = new JSONObject();
		try {
			f.put("id", String.valueOf(s.store.nextId())).put("url", url).put("createTime", String.valueOf(time));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		s.store.list(kind, childId).add(f);
		return f;
	}

	/** The child's files of a kind made after "timestamp", oldest first. */
	private static JSONObject list(Store st, String kind, Request r) {
		if (!bound(st, r)) return AppServer.fail(1, "not bound");
		long after = r.get("timestamp").matches("\\d+") ? Long.parseLong(r.get("timestamp")) : 0;
		JSONArray list = new JSONArray();
		for (JSONObject f : st.list(kind, r.get("child_id"))) {
			if (Long.parseLong(f.optString("createTime")) > after) list.put(f);
		}
		return AppServer.ok("list", list);
	}

	/** Whether the request's child is a watch bound to the request's parent. */
	static boolean bound(Store st, Request r) {
		JSONObject c = st.children.get(r.get("child_id"));
		return c != null && c.optJSONObject("adults") != null && "1".equals(c.optJSONObject("adults").optString(r.get("adult_id")));
	}

	private static JSONObject time(Store st, Request r) {
		return Store.find(st.list("recreation", r.get("child_id")), "timeId", r.get("time_id"));
	}

	private static JSONObject set(JSONObject t, Request r) throws Exception {
		return t.put("startDateTime", r.get("start_time")).put("endDateTime", r.get("end_time"))
				.put("childDay", r.get("week").matches("\\d+") ? Integer.parseInt(r.get("week")) : 0).put("isRepeat", r.get("is_repeat"));
	}
}
