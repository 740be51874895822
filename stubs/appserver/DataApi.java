/*
 * Part of the app server's stand-in (see AppServer): the calls of the fragment screens (android.data.remote.HttpImpl):
 * a child phone's SOS numbers, message and recorded voice message, kept in the child's settings (CareApi.config)
 * beside the watch's phonebook; the chat with the watch (the alarms the watch raised and the parents' voice
 * messages); a device's details, served with a QR code of its login id; the photos the watch took. What the
 * watch itself sends comes from whoever plays it (postAlarm, postPhoto).
 */
package appserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

public final class DataApi {
	/** Messages or photos in one reply. */
	private static final int PAGE = 10;

	static void register(AppServer s) {
		Store st = s.store;
		s.route("childphone/ifc/getCfgMsgSos.html", r -> {
			JSONObject cfg = CareApi.config(st, r.get("childId"));
			return AppServer.ok("careName", cfg.optString("careName"), "childSosMessage", cfg.optString("childSosMessage"),
				"childSosNumber_2", cfg.optString("childSosNumber_2"), "contacts", cfg.has("contacts") ? cfg.getJSONArray("contacts") : new JSONArray());
		});
		s.route("childphone/ifc/saveChildCfgMsgSos.html", r -> {
			JSONObject c = r.content();
			String childId = c.optString("childId");
			if (!st.children.containsKey(childId)) return AppServer.fail(1, "no such watch");
			JSONObject cfg = CareApi.config(st, childId);
			cfg.put("careName", c.optString("careName")).put("childSosMessage", c.optString("childSosMessage"))
				.put("contacts", c.has("contacts") ? c.getJSONArray("contacts") : new JSONArray());
			byte[] voice = r.files.get("file");
			if (voice != null) {
				String path = "file/sos/" + childId + "/" + st.nextId() + ".wav";
				st.files.put(path, voice);
				cfg.put("childSosNumber_2", path);
			} else if ("1".equals(c.optString("isModify"))) {
				cfg.put("childSosNumber_2", "");
			}
			return AppServer.ok();
		});
		s.route("childphone/ifc/getAlarmListInfo.html", r -> {
			List<JSONObject> chat = st.list("chat", r.get("childId"));
			String timestamp = r.get("timestamp");
			if ("1".equals(r.get("deleteFlag"))) {
				chat.removeIf(m -> timestamp.isEmpty() || time(m) <= Long.parseLong(timestamp));
			}
			return AppServer.ok("contents", page(chat, timestamp));
		});
		s.route("childphone/ifc/sendChildRecord.html", r -> {
			String childId = r.get("childId");
			byte[] voice = r.files.get("file");
			if (voice == null || !st.children.containsKey(childId)) return AppServer.fail(1, "no voice message or no such watch");
			String path = "file/chat/" + childId + "/" + st.nextId() + ".wav";
			st.files.put(path, voice);
			add(st.list("chat", childId), new JSONObject().put("chatType", 1).put("warnType", "4").put("content", "")
				.put("audioPath", s.url() + path).put("voiceTime", r.content().optInt("recoreSecond")));
			return AppServer.ok();
		});
		s.route("childphone/ifc/getDeviceInfo.html", r -> {
			JSONObject c = st.children.get(r.get("deviceId"));
			if (c == null) return AppServer.fail(1, "no such watch");
			String qr = "childphone/img/qrcode/" + c.getString("child_id") + ".png";
			st.files.put(qr, qrCode(c.optString("login_id")));
			return AppServer.ok("child", new JSONObject().put("childId", c.getInt("child_id"))
				.put("loginId", c.optString("login_id")).put("deviceName", c.optString("device_name"))
				.put("deviceAlias", c.optString("device_alias")).put("childNumber", c.optString("child_number"))
				.put("roleType", c.optString("rtype")).put("childSex", c.optString("child_sex", "0"))
				.put("childHeight", c.optInt("child_height")).put("childWeight", c.optInt("child_weight"))
				.put("qrcodeUrl", s.url() + qr));
		});
		s.route("childphone/ifc/updateDevicePhoto.html", r -> {
			JSONObject c = st.children.get(r.get("child_id"));
			if (c == null) return AppServer.fail(1, "no such watch");
			for (String key : new String[] {"device_alias", "rtype", "child_sex", "child_height", "child_weight", "child_number"}) {
				c.put(key, r.get(key));
			}
			return AppServer.ok();
		});
		s.route("childphone/ifc/getDevicePhoto.html", r -> AppServer.ok("urls", page(st.list("photo", r.get("childId")), r.get("timestamp"))));
	}

	/**
	 * Plays the watch: an alarm of a type as ChatAdapter numbers them (2 low battery, 3 area, 4 voice, 5 SOS); returns
	 * it, for the fields some alarms add (latitude, longitude, areaRadius, ...).
	 */
	public static JSONObject postAlarm(AppServer s, String childId, String warnType, String content) throws Exception {
		JSONObject alarm = new JSONObject().put("chatType", 0).put("warnType", warnType).put("content", content);
		add(s.store.list("chat", childId), alarm);
		return alarm;
	}

	/** Plays the watch: a photo it took, served at its path; returns its URL. */
	public static String postPhoto(AppServer s, String childId, byte[] jpeg) throws Exception {
		String path = "childphone/img/photo/" + childId + "/" + s.store.nextId() + ".jpg";
		s.store.files.put(path, jpeg);
		add(s.store.list("photo", childId), new JSONObject().put("url", s.url() + path));
		return s.url() + path;
	}

	/** Appends to a list kept oldest first, stamped with a createTime (epoch ms as text) later than the last one's. */
	private static void add(List<JSONObject> list, JSONObject item) throws Exception {
		synchronized (list) {
			long now = System.currentTimeMillis();
			if (!list.isEmpty()) now = Math.max(now, time(list.get(list.size() - 1)) + 1);
			list.add(item.put("createTime", String.valueOf(now)));
		}
	}

	/** Up to PAGE items, newest first: the newest of all when before is empty, else those older than it. */
	private static JSONArray page(List<JSONObject> list, String before) {
		JSONArray page = new JSONArray();
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0 && page.length() < PAGE; i--) {
				if (before.isEmpty() || time(list.get(i)) < Long.parseLong(before)) page.put(list.get(i));
			}
		}
		return page;
	}

	private static long time(JSONObject item) {
		return Long.parseLong(item.optString("createTime"));
	}

	private static byte[] qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
