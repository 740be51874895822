/*
 * Part of the app server's stand-in (see AppServer): the alarms the watch raises (area, low battery, SOS), which
 * the app pulls in full after a push names them, and the crash reports the app sends.
 */
package appserver;

import org.json.JSONObject;

import java.util.UUID;

public final class AlarmApi {
	public static final String AREA = "2", LOW_BATTERY = "11", SOS = "12";

	static void register(AppServer s) {
		s.route("childphone/ifc/getWaringSupervise.html", r -> pull(s.store, AREA, r));
		s.route("childphone/ifc/getLowBatter.html", r -> pull(s.store, LOW_BATTERY, r));
		s.route("childphone/ifc/getSOSAudio.html", r -> pull(s.store, SOS, r));
		s.route("childphone/ifc/exceptionInfo.html", r -> {
			JSONObject report = r.content();
			if (report.length() == 0) {
				return AppServer.fail(1, "empty report");
			}
			s.store.list("crash", "all").add(report);
			return AppServer.ok();
		});
	}

	/**
	 * Plays the watch: keeps an alarm of a type (AREA, LOW_BATTERY, SOS) with its fields (childId, createTime,
	 * longitude, latitude, currAddress, areaName, positionState, audioPath, ...) and returns the content of the
	 * push that announces it, which names the alarm by its id.
	 */
	public static JSONObject raise(Store store, String type, JSONObject alarm) throws Exception {
		String id = UUID.randomUUID().toString();
		store.list("alarm", type).add(new JSONObject(alarm.toString()).put("id", id).put("type", type));
		return new JSONObject().put("id", id).put("childId", alarm.optString("childId"));
	}

	private static JSONObject pull(Store store, String type, Request r) throws Exception {
		String id = r.content().optString("id");
		synchronized (store.list("alarm", type)) {
			for (JSONObject alarm : store.list("alarm", type)) {
				if (alarm.optString("id").equals(id)) {
					return new JSONObject(alarm.toString()).put("state", 0);
				}
			}
		}
		return AppServer.fail(1, "no such alarm");
	}
}
