package com.gartevan.wecare.watch;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.telephone.view.EditTextDialog;
import com.gartevan.wecare.watch.telephonebook.TelephoneBookActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import appserver.CareApi;

public class TelephoneBookActivityTest extends WatchTest {

	/**
	 * Fills in and confirms the dialog that the last click opened. It casts the latest dialog, so
	 * it must follow a click that shows an EditTextDialog, with no other dialog opened in between.
	 */
	private void enter(String name, String phone) {
		EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
		dialog.setNameEdit(name);
		dialog.setPhoneEdit(phone);
		dialog.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void listsAddsAndEditsContactsAndSavesThem() throws Exception {
		// Later waits read this object, so the test expects the app's saves to show up in it.
		JSONObject config = CareApi.config(server.store, childId);
		config.put("contacts", new JSONArray().put(new JSONObject().put("name", "Mum").put("phoneNumber", "13900000001")));
		TelephoneBookActivity book = open(TelephoneBookActivity.class, null);
		ListView list = book.findViewById(R.id.telephone_list);
		idleUntil(() -> list.getAdapter().getCount() == 1);

		book.findViewById(R.id.add).performClick();
		enter("Dad", "13900000002");
		idleUntil(() -> config.getJSONArray("contacts").length() == 2);
		// Position 1 is the contact just added. getView builds a fresh row, so its modify button
		// can be clicked without laying out the list.
		list.getAdapter().getView(1, null, list).findViewById(R.id.modify_butt).performClick();
		enter("Dad", "13900000009");
		idleUntil(() -> "13900000009".equals(config.getJSONArray("contacts").getJSONObject(1).getString("phoneNumber")));
		assertEquals("Mum", config.getJSONArray("contacts").getJSONObject(0).getString("name"));

		TelephoneBookActivity again = open(TelephoneBookActivity.class, null);
		ListView shown = again.findViewById(R.id.telephone_list);
		idleUntil(() -> shown.getAdapter().getCount() == 2);
		TextView number = shown.getAdapter().getView(1, null, shown).findViewById(R.id.phone_number_tv);
		assertEquals("号码 : 13900000009", number.getText().toString());
	}

	@Test
	public void deletingOneOfFiveContactsShowsTheAddButtonAgain() throws Exception {
		JSONArray five = new JSONArray();
		for (int i = 1; i <= 5; i++) {
			five.put(new JSONObject().put("name", "Friend " + i).put("phoneNumber", "1390000000" + i));
		}
		JSONObject config = CareApi.config(server.store, childId).put("contacts", five);
		TelephoneBookActivity book = open(TelephoneBookActivity.class, null);
		ListView list = book.findViewById(R.id.telephone_list);
		idleUntil(() -> list.getAdapter().getCount() == 5);
		// With five contacts the add button starts hidden, and deleting one must bring it back.
		assertEquals(View.GONE, book.findViewById(R.id.add).getVisibility());

		// Deletes the fifth contact. The confirm button is then found by its text in the dialog.
		list.getAdapter().getView(4, null, list).findViewById(R.id.delete_butt).performClick();
		clickInDialog("确定");
		idleUntil(() -> config.getJSONArray("contacts").length() == 4);
		assertEquals(View.VISIBLE, book.findViewById(R.id.add).getVisibility());
	}
}
