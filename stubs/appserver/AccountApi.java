/*
 * Part of the app server's stand-in (see AppServer): accounts of the parents who use the app. An account keeps its
 * profile under the keys that initAdultInfo.html answers with; texted codes are kept per mobile number, and
 * smsCode() reads the last one as the phone that receives it would.
 */
package appserver;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class AccountApi {
	/** Profile keys that initAdultInfo.html answers with. */
	private static final String[] PROFILE = { "loginId", "adultNumber", "adultRole", "adultUserName", "adultUserPicture",
			"email", "qqName", "weiXinName", "tencentName", "weiboName", "adultSex", "adultBirthday", "adultHeight",
			"adultWeight" };
	/** The profile key of each third-party platform's alias, by platform number (1 QQ, 2 WeChat, 3 Weibo, 4 Tencent). */
	private static final String[] ALIASES = { null, "qqName", "weiXinName", "weiboName", "tencentName" };
	private static final Random random = new Random();

	static void register(AppServer s) {
		s.route("childphone/ifc/adultLogin.html", r -> {
			JSONObject c = r.content();
			JSONObject account = s.store.accounts.get(c.optString("login_id"));
			if (account == null) {
				return AppServer.fail(1, "no such account");
			}
			if (!account.optString("adult_pwd").equalsIgnoreCase(c.optString("adult_pwd"))) {
				return AppServer.fail(2, "wrong password");
			}
			String sim = c.optString("sim_code");
			int state = 0;
			if (!sim.isEmpty() && !account.optString("sim_code").isEmpty() && !sim.equals(account.optString("sim_code"))) {
				state = 4;
			}
			if (!sim.isEmpty()) {
				account.put("sim_code", sim);
			}
			return AppServer.reply(state, "adult_id", account.optString("adult_id"));
		});
		s.route("childphone/ifc/adultRegister.html", r -> {
			String loginId = r.get("login_id");
			if (s.store.accounts.containsKey(loginId)) {
				return AppServer.fail(1, "account exists");
			}
			if (!r.content().has("adult_pwd")) {
				return sendCode(s.store, loginId);
			}
			if (!codeMatches(s.store, loginId, r.get("sms_code"))) {
				return AppServer.fail(2, "wrong code");
			}
			newAccount(s.store, loginId, r.get("adult_pwd"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/findAdultPwd.html", r -> {
			JSONObject account = s.store.accounts.get(r.get("login_id"));
			if (account == null) {
				return AppServer.fail(1, "no such account");
			}
			if (!r.content().has("adult_pwd")) {
				return sendCode(s.store, account.optString("adultNumber"));
			}
			if (!codeMatches(s.store, account.optString("adultNumber"), r.get("sms_code"))) {
				return AppServer.fail(2, "wrong code");
			}
			account.put("adult_pwd", r.get("adult_pwd"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/thirdLogin.html", r -> {
			JSONObject account = boundAccount(s.store, r.get("platform"), r.get("secret_msg"));
			if (account == null) {
				return AppServer.fail(3, "not bound to an account");
			}
			return AppServer.ok("adult_id", account.optString("adult_id"), "login_id", account.optString("loginId"),
					"adult_pwd", account.optString("adult_pwd"));
		});
		s.route("childphone/ifc/adultChSDk.html", r -> {
			String phone = r.get("adult_phone");
			JSONObject account = byPhone(s.store, phone);
			if (account == null) {
				return AppServer.fail(1, "no account with this number");
			}
			if (!r.content().has("sms_code")) {
				return sendCode(s.store, phone);
			}
			if (!codeMatches(s.store, phone, r.get("sms_code"))) {
				return AppServer.fail(2, "wrong code");
			}
			JSONObject reply = bind(s.store, account, r);
			return reply != null ? reply : AppServer.ok("adult_id", account.optString("adult_id"), "login_id",
					account.optString("loginId"), "adult_pwd", account.optString("adult_pwd"));
		});
		s.route("childphone/ifc/thirdBind.html", r -> {
			JSONObject account = byPhone(s.store, r.get("adult_phone"));
			if (account == null) {
				return AppServer.fail(1, "no account with this number");
			}
			JSONObject reply = bind(s.store, account, r);
			return reply != null ? reply : AppServer.ok();
		});
		s.route("childphone/ifc/cancelThirdBind.html", r -> {
			JSONObject account = s.store.accounts.get(r.get("login_id"));
			int platform = platform(r.get("platform"));
			if (account == null || platform < 0) {
				return AppServer.fail(1, "no such binding");
			}
			account.remove("bind" + platform);
			account.put(ALIASES[platform], "");
			return AppServer.ok();
		});
		s.route("childphone/ifc/initAdultInfo.html", r -> {
			JSONObject account = s.store.accountById(r.get("adult_id"));
			if (account == null) {
				return AppServer.fail(1, "no such account");
			}
			JSONObject reply = AppServer.ok();
			for (String key : PROFILE) {
				reply.put(key, account.optString(key));
			}
			return reply;
		});
		s.route("childphone/ifc/adultInfoModify.html", r -> {
			JSONObject account = s.store.accountById(r.get("adult_id"));
			String key = camelCase(r.get("attribute_name"));
			if (account == null || !Arrays.asList(PROFILE).contains(key)) {
				return AppServer.fail(1, "no such account or attribute");
			}
			account.put(key, r.get("attribute_value"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/adultInfoImageModify.html", r -> {
			JSONObject account = s.store.accountById(r.get("adult_id"));
			if (account == null || r.files.isEmpty()) {
				return AppServer.fail(1, "no such account or no picture");
			}
			String path = "childphone/img/userinfo/" + account.optString("adult_id") + ".jpg";
			s.store.files.put(path, r.files.values().iterator().next());
			account.put("adultUserPicture", s.url() + path);
			return AppServer.ok();
		});
		s.route("childphone/ifc/adultPwdModify.html", r -> {
			JSONObject account = s.store.accountById(r.get("adult_id"));
			if (account == null || r.get("adult_pwd").isEmpty()) {
				return AppServer.fail(1, "no such account");
			}
			account.put("adult_pwd", r.get("adult_pwd"));
			return AppServer.ok();
		});
		s.route("childphone/ifc/adultControlPwd.html", r -> {
			JSONObject child = s.store.children.get(r.get("child_id"));
			if (s.store.accountById(r.get("adult_id")) == null || child == null) {
				return AppServer.fail(1, "no such account or child");
			}
			child.put("control_pwd", r.get("password"));
			return AppServer.ok();
		});
	}

	/** Creates an account as registering does; the password is kept as its MD5 hex, as the app sends it. */
	public static JSONObject addAccount(Store store, String loginId, String password) {
		return newAccount(store, loginId, Store.md5(password));
	}

	/** The last code texted to a mobile number, as its phone receives it; null when none was sent. */
	public static String smsCode(Store store, String phone) {
		List<JSONObject> sent = store.list("sms", phone);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).optString("code");
	}

	private static JSONObject newAccount(Store store, String loginId, String passwordMd5) {
		JSONObject account = new JSONObject();
		try {
			account.put("login_id", loginId);
			account.put("loginId", loginId);
			account.put("adultNumber", loginId);
			account.put("adult_id", String.valueOf(store.nextId()));
			account.put("adult_pwd", passwordMd5);
			account.put("sim_code", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		store.accounts.put(loginId, account);
		return account;
	}

	private static JSONObject sendCode(Store store, String phone) throws Exception {
		JSONObject sms = new JSONObject();
		sms.put("code", String.format("%04d", random.nextInt(10000)));
		store.list("sms", phone).add(sms);
		return AppServer.ok();
	}

	/** True when the code is the last one texted to the number; a code serves once. */
	private static boolean codeMatches(Store store, String phone, String code) {
		String sent = smsCode(store, phone);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		store.list("sms", phone).clear();
		return true;
	}

	private static JSONObject byPhone(Store store, String phone) {
		for (JSONObject a : store.accounts.values()) {
			if (!phone.isEmpty() && (phone.equals(a.optString("adultNumber")) || phone.equals(a.optString("loginId")))) {
				return a;
			}
		}
		return null;
	}

	private static int platform(String platform) {
		try {
			int p = Integer.parseInt(platform);
			return p >= 1 && p < ALIASES.length ? p : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject boundAccount(Store store, String platform, String secret) {
		for (JSONObject a : store.accounts.values()) {
			if (!secret.isEmpty() && secret.equals(a.optString("bind" + platform(platform)))) {
				return a;
			}
		}
		return null;
	}

	/** Ties the request's third-party account (platform, secret_msg, alias_name) to the account; null when done. */
	private static JSONObject bind(Store store, JSONObject account, Request r) throws Exception {
		int platform = platform(r.get("platform"));
		String secret = r.get("secret_msg");
		if (platform < 0 || secret.isEmpty()) {
			return AppServer.fail(3, "no third-party account");
		}
		JSONObject other = boundAccount(store, r.get("platform"), secret);
		if (other != null && other != account) {
			return AppServer.fail(2, "bound to another account");
		}
		account.put("bind" + platform, secret);
		account.put(ALIASES[platform], r.get("alias_name"));
		return null;
	}

	/** adult_user_name -> adultUserName */
	private static String camelCase(String name) {
		StringBuilder out = new StringBuilder();
		for (String part : name.split("_")) {
			out.append(out.length() == 0 ? part : part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return out.toString();
	}
}
