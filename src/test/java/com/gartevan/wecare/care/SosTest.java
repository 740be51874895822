/*
 * Exercises the SOS settings of a bound watch: the single SOS number with its SMS and phone
 * switches, and the list of SOS contacts that are added, edited, switched and deleted. Each step
 * acts through views and waits on the fake server's answer or a toast. It then checks the stored
 * config or the server's "sos" list for the child. Two tests cut the network by clearing the
 * active network info, showing that settings fetched once still show and that a contact's switch
 * does not flip without a connection.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.alarm.SOSAddActivity;
import com.gartevan.wecare.alarm.SOSSettingActivity;
import com.gartevan.wecare.alarm.SOSSettingActivity_1;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SosTest extends CareTest {

	@Test
	public void theSosNumberAndItsSwitchesAreSetAndKept() {
		watch();
		SOSSettingActivity sos = Robolectric.buildActivity(SOSSettingActivity.class).setup().get();
		idleUntilAnswered("childphone/ifc/adultSOSInit.html", 1);
		((EditText) sos.findViewById(R.id.sos_phone_num)).setText("13800000001");
		// The sos_sms row turns the SMS switch on; the phone switch is left untouched and stays
		// off.
		sos.findViewById(R.id.sos_sms).performClick();
		sos.findViewById(R.id.submit).performClick();
		idleUntil(() -> sos.getString(R.string.updat_success).equals(ShadowToast.getTextOfLatestToast()));

		SOSSettingActivity again = Robolectric.buildActivity(SOSSettingActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.sos_phone_num)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.sos_sms_switch)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.sos_phone_switch)).isChecked());
		// On the server the SMS switch reads "1".
		assertEquals("1", appserver.CareApi.config(server.store, childId()).optString("sos_sms_control"));

		// A second submit with nothing changed gives data_not_change and makes no request, so
		// adultControlSOS still holds only the first one.
		again.findViewById(R.id.submit).performClick();
		assertEquals(again.getString(R.string.data_not_change), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.requestsTo("childphone/ifc/adultControlSOS.html").size());
	}

	@Test
	public void sosContactsAreAddedEditedSwitchedAndDeleted() {
		watch();
		SOSSettingActivity_1 list = Robolectric.buildActivity(SOSSettingActivity_1.class).setup().get();
		idleUntilAnswered("childphone/ifc/adultSOSSettingList.html", 1);
		ListView contacts = (ListView) list.findViewById(R.id.sos_listView);
		// Adding and editing both open SOSAddActivity; save() fills it, submits and waits for it
		// to finish before the list is checked.
		list.findViewById(R.id.add_btt).performClick();
		save(started(list, SOSAddActivity.class), "Grandma", "13800000001", "Come quickly");
		idleUntil(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("Grandma", ((TextView) row(contacts, 0).findViewById(R.id.item_text)).getText().toString());

		// Clicking a row opens the same add screen for that contact, and saving keeps one row with
		// the new name.
		contacts.performItemClick(null, 0, 0);
		save(started(list, SOSAddActivity.class), "Granny", "13800000001", "Come quickly");
		idleUntil(() -> "Granny".equals(((TextView) row(contacts, 0).findViewById(R.id.item_text)).getText().toString()));

		// A new contact starts switched on; tapping its switch turns it off, which the server
		// stores as useState "2".
		row(contacts, 0).findViewById(R.id.sos_switch).performClick();
		idleUntilAnswered("childphone/ifc/controlSOSSetting.html", 1);
		assertFalse(((CheckBox) row(contacts, 0).findViewById(R.id.sos_switch)).isChecked());
		JSONObject kept = server.store.list("sos", childId()).get(0);
		assertEquals("Granny", kept.optString("sosName"));
		assertEquals("2", kept.optString("useState"));

		row(contacts, 0).findViewById(R.id.delete_butt).performClick();
		idleUntil(() -> contacts.getAdapter().getCount() == 0);
		assertTrue(server.store.list("sos", childId()).isEmpty());
	}

	@Test
	public void theSosSettingsFetchedOnceAreShownOffline() throws Exception {
		watch();
		// Only the SOS number is put in the config; the first screen's answered request is what
		// the offline screen later shows.
		appserver.CareApi.config(server.store, childId()).put("sos_phone", "13800000001");
		Robolectric.buildActivity(SOSSettingActivity.class).setup();
		idleUntilAnswered("childphone/ifc/adultSOSInit.html", 1);
		offline();
		// With no network the second screen can get nothing from the server, so the number it
		// shows comes from the first fetch.
		SOSSettingActivity again = Robolectric.buildActivity(SOSSettingActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.sos_phone_num)).getText().toString());
	}

	@Test
	public void anSosSwitchTappedOfflineStaysAsItWas() throws Exception {
		watch();
		// Seeded as switched on with useState "1", so its row starts checked.
		server.store.list("sos", childId()).add(new JSONObject().put("sosId", "5").put("childId", childId())
				.put("sosName", "Grandma").put("sosPhone", "13800000001").put("smsContent", "Come quickly").put("useState", "1"));
		SOSSettingActivity_1 list = Robolectric.buildActivity(SOSSettingActivity_1.class).setup().get();
		idleUntilAnswered("childphone/ifc/adultSOSSettingList.html", 1);
		ListView contacts = (ListView) list.findViewById(R.id.sos_listView);
		offline();
		row(contacts, 0).findViewById(R.id.sos_switch).performClick();
		// The tap offline leaves the switch checked instead of flipping it.
		assertTrue(((CheckBox) row(contacts, 0).findViewById(R.id.sos_switch)).isChecked());
	}

	private void offline() {
		// A null active network makes ConnectivityManager report no connection to the app.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void save(SOSAddActivity add, String name, String number, String sms) {
		((EditText) add.findViewById(R.id.input_sos_name)).setText(name);
		((EditText) add.findViewById(R.id.input_sos_num)).setText(number);
		((EditText) add.findViewById(R.id.input_sos_sms)).setText(sms);
		add.findViewById(R.id.save).performClick();
		// The add screen finishing marks the end of the save, so the list can be checked
		// afterwards.
		idleUntil(add::isFinishing);
	}
}
