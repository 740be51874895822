/*
 * Stand-in for the Tencent XG push SDK (see XGPushBaseReceiver): the outcome of registering for pushes.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;
	private final String account;

	public XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}
}
