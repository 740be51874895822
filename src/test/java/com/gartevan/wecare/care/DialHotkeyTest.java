/*
 * Tests the family-number and SOS settings screen against the test server: entries saved through
 * its editor are sent and then shown again on a newly opened screen, and a name containing symbols
 * is refused before any save request is made. edit opens the editor from a section title, fills in
 * the first entry or the SOS message, waits for a new save request and for the editor to finish,
 * and then hands the editor's result back to the list screen. open waits for a new config request
 * and for the second hotkey row to be hidden, which it takes as the sign that the screen is
 * loaded.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevan.wecare.DialHotkeySettingsActivity;
import com.gartevan.wecare.EditorDialHotkeySettingsActivity;
import com.gartevan.wecare.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class DialHotkeyTest extends CareTest {
	/**
	 * Each successful editor submit is expected to send one request to this path.
	 */
	private static final String SAVE = "childphone/ifc/saveChildCfgMsg.html";

	@Test
	public void familyAndSosNumbersAndTheSosMessageAreSavedAndKept() {
		watch();
		DialHotkeySettingsActivity numbers = open();
		edit(numbers, R.id.hotkey, "Mum", "13800000001");
		edit(numbers, R.id.sos, "Dad", "13900000002");
		edit(numbers, R.id.sos_sms, null, "Help me");
		// The SOS message is the third save of the test, so it is request index 2.
		assertEquals("Help me", server.store.requestsTo(SAVE).get(2).get("childSosMessage"));

		DialHotkeySettingsActivity again = open();
		// A saved entry is shown as its name and number on two lines.
		assertEquals("Mum\n13800000001", text(again, R.id.hotkey_1));
		assertEquals("Dad\n13900000002", text(again, R.id.sos_1));
		assertEquals("Help me", text(again, R.id.input_sos_sms));
		// With only one hotkey saved, the second row stays hidden.
		assertEquals(View.GONE, again.findViewById(R.id.hotkey_lay_2).getVisibility());
	}

	@Test
	public void aNameWithSymbolsIsRefusedBeforeAnythingIsSent() {
		watch();
		DialHotkeySettingsActivity numbers = open();
		numbers.findViewById(R.id.hotkey).performClick();
		EditorDialHotkeySettingsActivity editor = editor(numbers);
		((EditText) editor.findViewById(R.id.name_1)).setText("M*m");
		((EditText) editor.findViewById(R.id.num_1)).setText("13800000001");
		editor.findViewById(R.id.submit).performClick();
		// The hint text next to the name field carries the refusal, and the list of save requests
		// stays empty.
		assertEquals(editor.getString(R.string.nick_name_tishi), text(editor, R.id.name_tishi_1));
		assertTrue(server.store.requestsTo(SAVE).isEmpty());
	}

	private DialHotkeySettingsActivity open() {
		int before = server.store.requestsTo("childphone/ifc/getCfgMessage.html").size();
		DialHotkeySettingsActivity numbers = Robolectric.buildActivity(DialHotkeySettingsActivity.class).setup().get();
		idleUntil(() -> server.store.requestsTo("childphone/ifc/getCfgMessage.html").size() > before
				&& numbers.findViewById(R.id.hotkey_lay_2).getVisibility() == View.GONE);
		return numbers;
	}

	/** Opens the editor from a section title, types the first entry (or the SOS message) and saves it. */
	private void edit(DialHotkeySettingsActivity numbers, int section, String name, String value) {
		int before = server.store.requestsTo(SAVE).size();
		numbers.findViewById(section).performClick();
		// Peeking leaves the intent queued for editor() to consume, while request keeps a
		// reference to it for the receiveResult call below.
		ShadowActivity.IntentForResult request = shadowOf(numbers).peekNextStartedActivityForResult();
		EditorDialHotkeySettingsActivity editor = editor(numbers);
		if (name == null) {
			((EditText) editor.findViewById(R.id.input_sos_sms)).setText(value);
		} else {
			((EditText) editor.findViewById(R.id.name_1)).setText(name);
			((EditText) editor.findViewById(R.id.num_1)).setText(value);
		}
		editor.findViewById(R.id.submit).performClick();
		// Both conditions are needed: the request shows the save was sent, and finishing shows the
		// editor has set its result.
		idleUntil(() -> server.store.requestsTo(SAVE).size() > before && editor.isFinishing());
		// Result code 2 is passed as it stands, together with the editor's result intent.
		shadowOf(numbers).receiveResult(request.intent, 2, shadowOf(editor).getResultIntent());
	}

	private EditorDialHotkeySettingsActivity editor(DialHotkeySettingsActivity numbers) {
		// Consumes the started intent and builds the editor from it, so the editor gets the same
		// extras the list screen sent.
		ShadowActivity.IntentForResult request = shadowOf(numbers).getNextStartedActivityForResult();
		return Robolectric.buildActivity(EditorDialHotkeySettingsActivity.class, request.intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
