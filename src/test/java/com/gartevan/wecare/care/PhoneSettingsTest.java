/*
 * Drives the phone-setting screens of a bound watch under Robolectric. Each change is checked
 * twice: in the fake server's stored child config, and on a freshly built copy of the same screen.
 * Each test builds its screen, waits on the fake server where a request is in flight, acts through
 * view clicks, then reads CareApi.config for the child. The second test binds another watch to
 * show that a new screen loads the latest binding's config, not the first watch's.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.gartevan.wecare.AntiLostSettingActivity;
import com.gartevan.wecare.ChildPhoneSettingsActivity;
import com.gartevan.wecare.CommunicationFirewallActivity;
import com.gartevan.wecare.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.CareApi;

public class PhoneSettingsTest extends CareTest {

	@Test
	public void aFirewallSwitchIsChangedAndKept() {
		watch();
		CommunicationFirewallActivity firewall = Robolectric.buildActivity(CommunicationFirewallActivity.class).setup().get();
		// The click waits until the screen's config request is answered, so it acts on switches
		// already filled in from the server.
		idleUntilAnswered("childphone/ifc/initChildPhoneConfig.html", 1);
		CheckBox sms = (CheckBox) firewall.findViewById(R.id.filter_stranger_sms_switch);
		// The click goes to the row, not to the CheckBox itself; the wait below holds until the
		// row has flipped the switch.
		firewall.findViewById(R.id.filter_stranger_sms).performClick();
		idleUntil(sms::isChecked);
		// Switched on, the stranger-SMS filter is stored as "2" in the child's config.
		assertEquals("2", CareApi.config(server.store, childId()).optString("strange_sms"));

		// The second screen is checked straight after setup, with no wait for a server answer.
		// Only the clicked switch is on, and no_dial stays off.
		CommunicationFirewallActivity again = Robolectric.buildActivity(CommunicationFirewallActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.filter_stranger_sms_switch)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.no_dial_switch)).isChecked());
	}

	@Test
	public void aSecondWatchShowsItsOwnFirewallSwitches() throws Exception {
		JSONObject parent = loggedIn("parent", "secret1");
		boundWatch(parent, "1", "w01");
		// Put on the server before any screen opens, so the first screen must show the switch on.
		CareApi.config(server.store, childId()).put("strange_sms", "2");
		CommunicationFirewallActivity first = Robolectric.buildActivity(CommunicationFirewallActivity.class).setup().get();
		idleUntilAnswered("childphone/ifc/initChildPhoneConfig.html", 1);
		assertTrue(((CheckBox) first.findViewById(R.id.filter_stranger_sms_switch)).isChecked());

		// Binding a second w01 watch makes the next screen load that watch's config. Its request
		// is the second to the same path, and its switch starts off.
		boundWatch(parent, "1", "w01");
		CommunicationFirewallActivity second = Robolectric.buildActivity(CommunicationFirewallActivity.class).setup().get();
		idleUntilAnswered("childphone/ifc/initChildPhoneConfig.html", 2);
		assertFalse(((CheckBox) second.findViewById(R.id.filter_stranger_sms_switch)).isChecked());
	}

	@Test
	public void theAntiLossSwitchAndWarningAreSavedAndKept() {
		watch();
		AntiLostSettingActivity antiLost = Robolectric.buildActivity(AntiLostSettingActivity.class).setup().get();
		idleUntilAnswered("childphone/ifc/initChildPhoneConfig.html", 1);
		// Both the switch and the text change before a single submit, and the wait holds for the
		// success toast rather than a request count.
		antiLost.findViewById(R.id.anti_lost).performClick();
		((EditText) antiLost.findViewById(R.id.warning_msg)).setText("Please call 13800000001");
		antiLost.findViewById(R.id.submit).performClick();
		idleUntil(() -> antiLost.getString(R.string.updat_success).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject kept = CareApi.config(server.store, childId());
		// The switch is stored as "1" and the warning text as typed.
		assertEquals("1", kept.optString("avoid_steal"));
		assertEquals("Please call 13800000001", kept.optString("avoid_msg"));

		AntiLostSettingActivity again = Robolectric.buildActivity(AntiLostSettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.anti_lost_switch)).isChecked());
		assertEquals("Please call 13800000001", ((EditText) again.findViewById(R.id.warning_msg)).getText().toString());
		// Submitting the reopened screen unchanged shows data_not_change at once, with no wait,
		// since nothing differs from what it loaded.
		again.findViewById(R.id.submit).performClick();
		assertEquals(again.getString(R.string.data_not_change), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChildPhoneNumberIsSetAndKept() {
		watch();
		ChildPhoneSettingsActivity phone = Robolectric.buildActivity(ChildPhoneSettingsActivity.class).setup().get();
		// An empty number is refused on the spot with phone_num_empty, before any request is
		// waited on.
		phone.findViewById(R.id.submit).performClick();
		assertEquals(phone.getString(R.string.phone_num_empty), ShadowToast.getTextOfLatestToast());

		((EditText) phone.findViewById(R.id.child_phone_num)).setText("13700000009");
		phone.findViewById(R.id.submit).performClick();
		idleUntil(() -> phone.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13700000009", CareApi.config(server.store, childId()).optString("child_phone"));
		// The number shows on a new screen right after setup, so it is kept beyond the first
		// screen.
		ChildPhoneSettingsActivity again = Robolectric.buildActivity(ChildPhoneSettingsActivity.class).setup().get();
		assertEquals("13700000009", ((EditText) again.findViewById(R.id.child_phone_num)).getText().toString());
	}
}
