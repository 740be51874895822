package com.gartevan.wecare.xg;

/**
 * A push notification that was shown, as MessageReceiver stores it (see PushMessageStore).
 */
public class PushMessage {
	long msgId;
	String title;
	String content;
	String activity;
	String time;

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
