package com.gartevan.wecare.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.model.Terminal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Base of the fragment version's tests: a logged-in parent whose bound watch "Tom" is the app's current device, a
 * mounted SD card, and a microphone that hears a given number of seconds.
 */
public abstract class WatchTest extends AppTest {
	protected JSONObject account;
	protected JSONObject child;
	protected String childId;
	private static final AtomicInteger soundLeft = new AtomicInteger();
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void selectWatch() throws Exception {
		account = loggedIn("13800000000", "secret");
		Terminal terminal = boundWatch(account, "1", "watch");
		terminal.setTerminal_alias("Tom");
		childId = String.valueOf(terminal.getTerminal_id());
		child = server.store.children.get(childId).put("device_alias", "Tom");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Builds and shows an activity; it is destroyed after the test, as leaving it unsubscribes it from replies. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> controller : opened) {
			controller.destroy();
		}
	}

	/** The microphone hears a loud tone for this many seconds (delivered as fast as it is read), then nothing. */
	protected static void microphoneHears(int seconds) {
		soundLeft.set(seconds * 16000);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.max(0, Math.min(size, soundLeft.getAndAdd(-size)));
				for (int i = 0; i < n; i++) {
					data[offset + i] = (byte) (i % 2 == 0 ? 0 : 0x40);
				}
				if (n == 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return n;
			}
		});
	}

	/** Waits until the microphone has delivered all it heard. */
	protected void heard() {
		idleUntil(() -> soundLeft.get() <= 0);
	}

	/** Clicks the view of the latest dialog that shows this text. */
	protected static void clickInDialog(String text) {
		if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
			throw new AssertionError("no " + text + " in the dialog");
		}
	}

	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	protected static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}
}
