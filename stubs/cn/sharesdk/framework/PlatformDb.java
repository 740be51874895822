/*
 * Stand-in for ShareSDK's PlatformDb (see ShareSDK): the signed-in user of one platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String userName;

	PlatformDb(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
