/* Stand-in for the Umeng push SDK (see PushAgent). */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
