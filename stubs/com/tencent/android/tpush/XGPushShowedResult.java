/*
 * Stand-in for the Tencent XG push SDK (see XGPushBaseReceiver): a notification the SDK has shown.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String activity;

	public XGPushShowedResult(long msgId, String title, String content, String activity) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.activity = activity;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getActivity() {
		return activity;
	}
}
