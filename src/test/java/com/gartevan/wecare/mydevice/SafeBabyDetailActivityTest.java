/*
 * Drives the child detail screen and the watch QR screen against the test server. It checks the
 * shown fields, that edits reach the stored child record, and that nothing is sent while the
 * device info has not loaded. Each test puts values into the shared child record before opening
 * the screen, so the first load already sees them, and then waits on a visible field before
 * asserting. Edits go either through a nickname dialog or through ModifyDeviceInfoActivity, whose
 * result is handed back to the detail screen by hand.
 */
package com.gartevan.wecare.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.data.entity.Childphone;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.watch.WatchTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SafeBabyDetailActivityTest extends WatchTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheChildsDataAndQrCodeAndSavesItsAlias() throws Exception {
		// These are set before the screen opens so its first load returns them; below, the sex
		// code "1" is expected to show as the woman string.
		child.put("child_number", "13700000000").put("rtype", "Dad").put("child_sex", "1").put("child_height", "120").put("child_weight", "25");
		Intent intent = new Intent(context(), SafeBabyDetailActivity.class).putExtra("device_id", childId);
		SafeBabyDetailActivity detail = open(SafeBabyDetailActivity.class, intent);
		// The alias appearing marks the load as done, so the other fields are read only after it;
		// height and weight are shown as the stored numbers with "cm" and "kg" appended.
		idleUntil(() -> "Tom".equals(text(detail, R.id.item_head_name_value)));
		assertEquals("13700000000", text(detail, R.id.item_head_phoneNumber_value));
		assertEquals("Dad", text(detail, R.id.item_head_roleType_value));
		assertEquals(detail.getString(R.string.woman), text(detail, R.id.item_head_sex_value));
		assertEquals("120cm", text(detail, R.id.item_head_height_value));
		assertEquals("25kg", text(detail, R.id.item_head_weight_value));
		assertEquals("CID : " + child.getString("login_id"), text(detail, R.id.device_id));
		assertEquals("Tom的二维码", text(detail, R.id.qr_title));
		// The QR image is fetched by its own request, so the check waits until that image path has
		// been requested at least once.
		idleUntil(() -> !server.store.requestsTo("childphone/img/qrcode/" + childId + ".png").isEmpty());

		detail.findViewById(R.id.item_head_name_value).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_nickname)).setText("Tommy");
		dialog.findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> "Tommy".equals(text(detail, R.id.item_head_name_value)));
		// Saving the alias leaves the stored height as it was, so a name edit does not overwrite
		// the other fields.
		assertEquals("Tommy", child.getString("device_alias"));
		assertEquals("120", child.getString("child_height"));
	}

	@Test
	public void aWeightTypedWithADecimalPointIsSavedInWholeKilograms() throws Exception {
		child.put("child_weight", "25");
		SafeBabyDetailActivity detail = open(SafeBabyDetailActivity.class, new Intent(context(), SafeBabyDetailActivity.class).putExtra("device_id", childId));
		idleUntil(() -> "25kg".equals(text(detail, R.id.item_head_weight_value)));
		// Each pair is the typed text and the expected stored value: "9.5" is expected to become
		// "10", and "25" stays "25", so the second round also checks that a whole number is saved
		// unchanged after a rounded one.
		for (String[] typed : new String[][] { { "9.5", "10" }, { "25", "25" } }) {
			detail.findViewById(R.id.item_head_weight_value).performClick();
			ModifyDeviceInfoActivity modify = started(detail, ModifyDeviceInfoActivity.class);
			((EditText) modify.findViewById(R.id.editText)).setText(typed[0]);
			modify.findViewById(R.id.save).performClick();
			// The edit screen is not finished back into the detail screen, so its result code and
			// intent are delivered to the detail screen with receiveResult.
			shadowOf(detail).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
			idleUntil(() -> (typed[1] + "kg").equals(text(detail, R.id.item_head_weight_value)));
			assertEquals(typed[1], child.getString("child_weight"));
		}
	}

	@Test
	public void editsMadeWhileTheDeviceInfoCouldNotLoadChangeNothing() {
		// With no active network the device info never loads, and the edits below are made in that
		// state.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SafeBabyDetailActivity detail = open(SafeBabyDetailActivity.class, new Intent(context(), SafeBabyDetailActivity.class).putExtra("device_id", childId));
		detail.findViewById(R.id.item_head_name_value).performClick();
		// Tapping the name opens no nickname dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		detail.findViewById(R.id.item_head_height_value).performClick();
		ModifyDeviceInfoActivity modify = started(detail, ModifyDeviceInfoActivity.class);
		((EditText) modify.findViewById(R.id.editText)).setText("130");
		modify.findViewById(R.id.save).performClick();
		shadowOf(detail).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// The height edit returns a result, yet no update request reaches the server.
		assertTrue(server.store.requestsTo("childphone/ifc/updateDevicePhoto.html").isEmpty());
	}

	@Test
	public void qrScreenShowsTheWatchsCode() {
		// The QR screen is given a Childphone built here as an extra, and its title and CID are
		// checked against that object's alias and login id.
		Childphone phone = new Childphone();
		phone.setDeviceAlias("Tom");
		phone.setLoginId("W100200");
		phone.setQrcodeUrl(server.url() + "childphone/img/qrcode/" + childId + ".png");
		Intent intent = new Intent(context(), DeviceQrActivity.class).putExtra("Childphone", phone);
		DeviceQrActivity qr = open(DeviceQrActivity.class, intent);
		assertEquals("Tom的手表二维码", text(qr, R.id.title));
		assertEquals("CID : W100200", text(qr, R.id.device_id));
	}
}
