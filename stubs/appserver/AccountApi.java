/*
 * Part of the app server's stand-in (see AppServer): accounts of the parents who use the app.
 */
package appserver;

import org.json.JSONObject;

public final class AccountApi {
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
	}

	/** Creates an account as registering does; the password is kept as its MD5 hex, as the app sends it. */
	public static JSONObject addAccount(Store store, String loginId, String password) {
		JSONObject account = new JSONObject();
		try {
			account.put("login_id", loginId);
			account.put("adult_id", String.valueOf(store.nextId()));
			account.put("adult_pwd", Store.md5(password));
			account.put("sim_code", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		store.accounts.put(loginId, account);
		return account;
	}
}
