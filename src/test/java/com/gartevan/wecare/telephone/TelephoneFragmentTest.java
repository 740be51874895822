/*
 * Tests the SOS settings fragment inside a plain host activity: contacts, care name, SOS text and
 * a recorded voice message are filled in and saved with the sync button. The microphone is faked
 * through microphoneHears and heard from the base class, and the main looper is then advanced ten
 * seconds so the recording ends. Results are read from the child's config on the server and from
 * the count of config fetches, which is expected to reach two after a save.
 */
package com.gartevan.wecare.telephone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.telephone.view.EditTextDialog;
import com.gartevan.wecare.watch.WatchTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import appserver.CareApi;

public class TelephoneFragmentTest extends WatchTest {

	@Test
	public void savesTheNumbersAndARecordedSosMessage() throws Exception {
		Activity host = open(Activity.class, null);
		// commitNow attaches the fragment at once, so its views can be found on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, TelephoneFragment.newInstance()).commitNow();
		TextView title = host.findViewById(R.id.contact_title);
		// The title showing zero contacts marks the first config load as done.
		idleUntil(() -> host.getString(R.string.contact_size, 0).equals(title.getText().toString()));
		((EditText) host.findViewById(R.id.name_tv)).setText("Home");
		((EditText) host.findViewById(R.id.sosMsg)).setText("Please call me");
		GridView contacts = host.findViewById(R.id.contact_gridview);
		// Tapping the first grid cell opens the contact dialog, and confirming it raises the title
		// count to one.
		contacts.getAdapter().getView(0, null, contacts).performClick();
		EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
		dialog.setNameEdit("Mum");
		dialog.setPhoneEdit("13900000001");
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(host.getString(R.string.contact_size, 1), title.getText().toString());

		microphoneHears(11);
		host.findViewById(R.id.record_btn).performClick();
		heard();
		// Ten seconds of main-looper time let the recording stop and its length be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("11''", ((TextView) host.findViewById(R.id.voice_length)).getText().toString());
		host.findViewById(R.id.synchronization_btn).performClick();

		JSONObject config = CareApi.config(server.store, childId);
		idleUntil(() -> !config.optString("childSosNumber_2").isEmpty());
		assertEquals("Home", config.getString("careName"));
		assertEquals("Please call me", config.getString("childSosMessage"));
		assertEquals("13900000001", config.getJSONArray("contacts").getJSONObject(0).getString("phoneNumber"));
		byte[] voice = server.store.files.get(config.getString("childSosNumber_2"));
		// The uploaded clip is expected to be 44 + 11 × 16000 = 176044 bytes, growing by 16000
		// bytes for each recorded second.
		assertEquals(44 + 11 * 16000, voice.length);
		// A second config fetch and the hidden tip show that the screen reloaded after saving and
		// now shows the saved voice.
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getCfgMsgSos.html").size() == 2);
		idleUntil(() -> host.findViewById(R.id.voice_tip).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, host.findViewById(R.id.voice_parent).getVisibility());
	}

	private Activity showFragment() {
		Activity host = open(Activity.class, null);
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new TelephoneFragment()).commitNow();
		return host;
	}

	/**
	 * These are the same steps as in the first test: the faked clip has the given length, and the
	 * looper is advanced ten seconds so the recording ends.
	 */
	private void record(Activity host, int seconds) {
		microphoneHears(seconds);
		host.findViewById(R.id.record_btn).performClick();
		heard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private void save(Activity host) {
		((EditText) host.findViewById(R.id.name_tv)).setText("Home");
		((EditText) host.findViewById(R.id.sosMsg)).setText("Please call me");
		host.findViewById(R.id.synchronization_btn).performClick();
	}

	@Test
	public void aTooShortRecordingAfterAKeptOneLeavesNoClipToUpload() throws Exception {
		Activity host = showFragment();
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getCfgMsgSos.html").size() == 1);
		record(host, 11);
		record(host, 3);
		// A 3-second take after an 11-second one leaves the screen showing no voice, so the
		// earlier kept clip is dropped too.
		assertEquals(View.VISIBLE, host.findViewById(R.id.none_voice_tv).getVisibility());
		save(host);
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getCfgMsgSos.html").size() == 2);
		// The save then stores no voice reference.
		assertEquals("", CareApi.config(server.store, childId).optString("childSosNumber_2"));
	}

	@Test
	public void aRecordingCanBeSavedWithNoDeviceSelected() throws Exception {
		((WeCareApp) context()).setTerminal(null);
		Activity host = showFragment();
		record(host, 11);
		save(host);
		idleUntil(() -> server.store.requestsTo("childphone/ifc/saveChildCfgMsgSos.html").size() == 1);
	}
}
