/*
 * Checks that an uncaught exception is kept as one file under files/crash. It is reported to the
 * fake server once, at the next CrashHandler.init, with the message and the logged-in adult's id.
 * The three init calls must come in this order: install and crash, then upload and delete the
 * file, then find nothing to send.
 */
package com.gartevan.wecare.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartevan.wecare.AppTest;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class CrashReportTest extends AppTest {
	private static final String PATH = "childphone/ifc/exceptionInfo.html";

	@After
	public void noHandlerLeft() {
		// Clears the handler this test installed so it does not catch exceptions in later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void aCrashIsReportedOnceAtTheNextStart() throws Exception {
		String adultId = loggedIn("parent", "secret1").optString("adult_id");
		// Starts from no default handler, so the handler found after init is the one init
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashHandler.init(context());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File kept = new File(context().getFilesDir(), "crash");
		assertEquals(1, kept.list().length);

		CrashHandler.init(context());
		// The second init finds the kept file, sends it and removes it; the wait ends when the
		// directory is empty.
		idleUntil(() -> kept.list().length == 0);
		assertEquals(1, server.store.requestsTo(PATH).size());
		assertTrue(server.store.requestsTo(PATH).get(0).content().optString("exception_info").contains("boom"));
		assertEquals(adultId, server.store.requestsTo(PATH).get(0).content().optString("adult_id"));

		CrashHandler.init(context());
		shadowOf(Looper.getMainLooper()).idle();
		// The idle plus a short real sleep gives any background upload time to happen, so the
		// unchanged count shows none was sent.
		Thread.sleep(300);
		assertEquals(1, server.store.requestsTo(PATH).size());
	}
}
