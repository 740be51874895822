/*
 * What the server stand-in (see AppServer) keeps in memory: accounts, children, per-owner lists of whatever the
 * app adds (alarms, fences, time periods, numbers, reminders, feedback, ...), files served at their path, and every
 * request received, so that what one call stores the next one lists.
 */
package appserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
	/** Accounts by login_id (fields: login_id, adult_id, adult_pwd as MD5 hex, sim_code, profile fields). */
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	/** Children (watches) by child_id. */
	public final Map<String, JSONObject> children = new ConcurrentHashMap<String, JSONObject>();
	/** Files served at their path (without the leading slash). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Every request received, oldest first. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, List<JSONObject>> lists = new ConcurrentHashMap<String, List<JSONObject>>();
	private final AtomicInteger ids = new AtomicInteger(1000);

	public int nextId() {
		return ids.incrementAndGet();
	}

	/** The list of one kind of thing kept for one owner (an adult_id or a child_id), created on demand. */
	public List<JSONObject> list(String kind, String owner) {
		return lists.computeIfAbsent(kind + "/" + owner, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
	}

	/** The one settings object kept for an owner under a kind, created empty on demand. */
	public JSONObject settings(String kind, String owner) {
		List<JSONObject> list = list(kind, owner);
		synchronized (list) {
			if (list.isEmpty()) list.add(new JSONObject());
			return list.get(0);
		}
	}

	/** A copy of a kept list, taken under its lock, to read or send without holding it. */
	public static List<JSONObject> snapshot(List<JSONObject> list) {
		synchronized (list) {
			return new ArrayList<JSONObject>(list);
		}
	}

	/** The first item of a kept list whose key has the value, or null. */
	public static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : snapshot(list)) {
			if (o.optString(key).equals(value)) return o;
		}
		return null;
	}

	public JSONObject accountById(String adultId) {
		for (JSONObject a : accounts.values()) {
			if (a.optString("adult_id").equals(adultId)) return a;
		}
		return null;
	}

	/** The requests received at a path, oldest first. */
	public List<Request> requestsTo(String path) {
		List<Request> out = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) out.add(r);
			}
		}
		return out;
	}

	public void clear() {
		accounts.clear();
		children.clear();
		files.clear();
		requests.clear();
		lists.clear();
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
