/*
 * Stand-in for the Umeng push SDK (see PushAgent): a push message. Its JSON holds display_type and msg_id and, in
 * "body" (or at the top level), title, text and custom.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public final String msg_id;
	public final String display_type;
	public final String title;
	public final String text;
	public final String custom;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.has("body") ? json.getJSONObject("body") : json;
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type", "custom");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
	}
}
