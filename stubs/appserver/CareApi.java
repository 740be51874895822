/*
 * Part of the app server's stand-in (see AppServer): the care paths. Reminders sent to the watch, the screen lock's
 * state, periods (kept by RemoteApi under "recreation") and unlock password, timed power on/off, family and SOS
 * numbers, watch alarms, the SOS screens, and the child phone's firewall, anti-loss and number settings.
 * What the app sets is kept per child and answered back from there.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

public final class CareApi {
	static final String IFC = "childphone/ifc/";
	/** Keys of the family and SOS numbers, as getCfgMessage lists them and saveChildCfgMsg sets them. */
	static final String[] CFG_KEYS = {"careNo", "careName", "childGuardNumber1", "childGuardNumber2", "childGuardNumber3",
			"childGuardNumber4", "childGuardName1", "childGuardName2", "childGuardName3", "childGuardName4",
			"childSosNumber_1", "childSosNumber_2", "childSosNumber_3", "childSosNumber_4", "childSosName_1",
			"childSosName_2", "childSosName_3", "childSosName_4", "childSosMessage"};
	/** Keys of the child phone's settings, as initChildPhoneConfig lists them. */
	static final String[] PHONE_KEYS = {"strange_phone", "strange_sms", "tel_control", "avoid_steal", "avoid_msg",
			"is_lock", "is_awake", "position_type", "is_close_phone", "class_on"};

	static void register(AppServer s) {
		Store store = s.store;
		s.route(IFC + "sendRemindMsg.html", r -> {
			String text = r.get("msgContent");
			if (text.isEmpty()) return AppServer.fail(1, "empty reminder");
			store.list("remind", r.get("childId")).add(new JSONObject().put("msgContent", text).put("childCode", r.get("childCode")));
			return AppServer.ok();
		});

		// screen lock: state from the last lock (4) or unlock (5) command, periods, unlock password
		s.route(IFC + "getClientLockStateAndTimeAndPass.html", r -> {
			String child = r.get("childId");
			String state = "2";
			for (Request c : store.requestsTo(IFC + "telnetOperate.html")) {
				String action = c.get("action_type");
				if (c.get("child_id").equals(child) && (action.equals("4") || action.equals("5"))) state = action.equals("4") ? "1" : "2";
			}
			return AppServer.ok("clientLockState", state, "unclockPwd", config(store, child).optString("unclockPwd"),
					"times", new JSONArray(store.list("recreation", child)));
		});
		s.route(IFC + "getChildUnclockPwd.html", r -> AppServer.ok("unclockPwd", config(store, r.get("childId")).optString("unclockPwd")));
		s.route(IFC + "saveChildUnclockPwd.html", r -> {
			String password = r.get("unclockPwd");
			if (!password.matches("\\d{4}")) return AppServer.fail(1, "the password is four digits");
			config(store, r.get("childId")).put("unclockPwd", password);
			return AppServer.ok();
		});

		// timed power on (type 1) and off (type 2)
		s.route(IFC + "phonePowerTime.html", r -> {
			JSONObject config = config(store, r.get("child_id"));
			JSONObject reply = AppServer.ok();
			for (String type : new String[]{"1", "2"}) {
				JSONObject t = config.optJSONObject("power_" + type);
				if (t == null) continue;
				String name = type.equals("1") ? "startup" : "shutdown";
				reply.put(name + "Time", t.optString("week") + "|" + t.optString("hour") + "|" + t.optString("minute"));
				reply.put(type.equals("1") ? "powerType" : "shutdownType", t.optString("operate_type"));
			}
			return reply;
		});
		s.route(IFC + "phoneShutdownOrUp.html", r -> {
			String type = r.get("type");
			if (!type.equals("1") && !type.equals("2")) return AppServer.fail(1, "unknown type");
			config(store, r.get("child_id")).put("power_" + type, copy(r, new JSONObject(), "operate_type", "week", "hour", "minute"));
			return AppServer.ok();
		});

		// family and SOS numbers; the watch's phone book (contacts) rides on the same paths
		s.route(IFC + "getCfgMessage.html", r -> {
			JSONObject config = config(store, r.get("childId"));
			JSONObject temps = new JSONObject();
			for (String key : CFG_KEYS) temps.put(key, config.optString(key));
			return AppServer.ok("temps", temps, "careName", config.optString("careName"),
					"childSosMessage", config.optString("childSosMessage"), "contacts", config.optJSONArray("contacts") != null ? config.optJSONArray("contacts") : new JSONArray());
		});
		s.route(IFC + "saveChildCfgMsg.html", r -> {
			JSONObject config = config(store, r.get("childId"));
			JSONObject content = r.content();
			for (String key : CFG_KEYS) {
				if (content.has(key)) config.put(key, content.optString(key));
			}
			JSONArray contacts = content.optJSONArray("contacts");
			if (contacts != null) {
				JSONArray kept = new JSONArray();
				for (int i = 0; i < contacts.length(); i++) {
					JSONObject c = contacts.getJSONObject(i);
					if (!c.optString("phoneNumber").isEmpty()) kept.put(c);
				}
				config.put("contacts", kept);
			}
			return AppServer.ok();
		});

		// watch alarms, kept with the imei of their watch
		s.route(IFC + "getAlarmList.html", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : store.list("alarmclock", "all")) {
				if (a.optString("imei").equals(r.get("imei"))) list.put(a);
			}
			return AppServer.ok("alarms", list);
		});
		s.route(IFC + "addAlarm.html", r -> {
			JSONObject alarm = alarm(r, new JSONObject().put("id", String.valueOf(store.nextId())));
			store.list("alarmclock", "all").add(alarm);
			return AppServer.ok("alarmId", alarm.getString("id"));
		});
		s.route(IFC + "updateAlarm.html", r -> {
			JSONObject alarm = Store.find(store.list("alarmclock", "all"), "id", r.get("id"));
			if (alarm == null) return AppServer.fail(1, "no such alarm");
			alarm(r, alarm);
			return AppServer.ok();
		});
		s.route(IFC + "deleteAlarm.html", r -> {
			List<JSONObject> alarms = store.list("alarmclock", "all");
			return alarms.remove(Store.find(alarms, "id", r.get("id"))) ? AppServer.ok() : AppServer.fail(1, "no such alarm");
		});

		// the older SOS screen: one number with SMS and call switches
		s.route(IFC + "adultSOSInit.html", r -> copy(config(store, r.get("child_id")), AppServer.ok(), "sos_sms_control", "sos_tel_control", "sos_phone"));
		s.route(IFC + "adultControlSOS.html", r -> {
			if (r.get("sos_phone").isEmpty()) return AppServer.fail(1, "no SOS number");
			copy(r, config(store, r.get("child_id")), "sos_sms_control", "sos_tel_control", "sos_phone");
			return AppServer.ok();
		});

		// the SOS list
		s.route(IFC + "adultSOSSettingList.html", r -> AppServer.ok("lists", new JSONArray(store.list("sos", r.get("child_id")))));
		s.route(IFC + "addSOSSetting.html", r -> {
			String id = String.valueOf(store.nextId());
			store.list("sos", r.get("child_id")).add(sos(r, new JSONObject().put("sosId", id).put("childId", r.get("child_id"))));
			return AppServer.ok("sos_id", id);
		});
		s.route(IFC + "updateSOSSetting.html", r -> {
			JSONObject sos = Store.find(store.list("sos", r.get("child_id")), "sosId", r.get("sos_id"));
			if (sos == null) return AppServer.fail(1, "no such SOS number");
			sos(r, sos);
			return AppServer.ok();
		});
		s.route(IFC + "controlSOSSetting.html", r -> {
			JSONObject sos = Store.find(store.list("sos", r.get("child_id")), "sosId", r.get("sos_id"));
			if (sos == null) return AppServer.fail(1, "no such SOS number");
			sos.put("useState", r.get("use_state"));
			return AppServer.ok();
		});
		s.route(IFC + "deleteSOSSetting.html", r -> {
			List<JSONObject> list = store.list("sos", r.get("child_id"));
			return list.remove(Store.find(list, "sosId", r.get("sos_id"))) ? AppServer.ok() : AppServer.fail(1, "no such SOS number");
		});

		// the child phone's settings
		s.route(IFC + "initChildPhoneConfig.html", r -> copy(config(store, r.get("child_id")), new JSONObject(), PHONE_KEYS));
		s.route(IFC + "childfirewallConfig.html", r -> {
			String name = r.get("attribute_name");
			if (!name.equals("strange_phone") && !name.equals("strange_sms") && !name.equals("tel_control")) {
				return AppServer.fail(1, "unknown setting");
			}
			config(store, r.get("child_id")).put(name, r.get("attribute_value"));
			return AppServer.ok();
		});
		s.route(IFC + "avoidSteal.html", r -> {
			copy(r, config(store, r.get("child_id")), "avoid_steal", "avoid_msg");
			return AppServer.ok();
		});
		s.route(IFC + "adultControlPhone.html", r -> {
			if (!r.get("child_phone").matches("\\d+")) return AppServer.fail(1, "not a phone number");
			config(store, r.get("child_id")).put("child_phone", r.get("child_phone"));
			return AppServer.ok();
		});
	}

	/** The settings kept for one child (numbers, switches, power times, unlock password), created on demand. */
	public static JSONObject config(Store store, String childId) {
		return store.settings("careconfig", childId);
	}

	private static JSONObject alarm(Request r, JSONObject alarm) throws Exception {
		alarm.put("week", r.get("week")).put("state", r.get("state")).put("imei", r.get("imei")).put("personId", r.get("personId"));
		alarm.put("ringTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("ringTime")).getTime()));
		return alarm;
	}

	private static JSONObject sos(Request r, JSONObject sos) throws Exception {
		return sos.put("sosName", r.get("sos_name")).put("sosPhone", r.get("sos_phone")).put("smsContent", r.get("sms_content"))
				.put("useState", r.get("use_state"));
	}

	/** Copies the fields that a request has into the target. */
	private static JSONObject copy(Request from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			if (from.content().has(key) || from.param(key) != null) to.put(key, from.get(key));
		}
		return to;
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			if (from.has(key)) to.put(key, from.get(key));
		}
		return to;
	}
}
