/*
 * Stand-in for the Tencent XG push SDK (see XGPushBaseReceiver): a notification the user opened.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
