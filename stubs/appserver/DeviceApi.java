/*
 * Part of the app server's stand-in (see AppServer): the paths of one area of the app.
 */
package appserver;

public final class DeviceApi {
	static void register(AppServer s) {
	}
}
