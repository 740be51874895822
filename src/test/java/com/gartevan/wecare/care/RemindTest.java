/*
 * Checks the reminder screens in three ways. Editing a reminder must return its day mask
 * untouched, and picking a stock reminder must send its text to the watch once the dialog is
 * confirmed. An own reminder must also survive a fresh screen until it is deleted, and since the
 * list ends at five rows after the delete, the added reminder lands at position 5.
 */
package com.gartevan.wecare.care;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.RemindActivity;
import com.gartevan.wecare.RemindModifyActivity;
import com.gartevan.wecare.model.Remind;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemindTest extends CareTest {

	@Test
	public void aReminderEditedWithoutTouchingItsDaysKeepsThem() {
		Remind remind = new Remind();
		// 0x1f sets the low five bits; the modify screen must hand back the same mask when its
		// days are never touched.
		remind.setWeeks(0x1f);
		// The reminder goes in through the launch intent and comes back as the serializable
		// "remind" extra of the result.
		RemindModifyActivity modify = Robolectric.buildActivity(RemindModifyActivity.class,
				new Intent().putExtra("action", 2).putExtra("remind", remind)).setup().get();
		modify.findViewById(R.id.ok_btn).performClick();
		assertEquals(0x1f, ((Remind) shadowOf(modify).getResultIntent().getSerializableExtra("remind")).getWeeks());
	}

	@Test
	public void aReminderGoesToTheWatchOnceConfirmed() {
		watch();
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ListView list = (ListView) remind.findViewById(R.id.instantly_remind_list);
		// Position 1 is the second stock row, so the text sent must be the second entry of
		// remind_default_name.
		list.performItemClick(null, 1, 1);
		confirmDialog();
		idleUntil(() -> remind.getString(R.string.msg_sent_success_hint).equals(ShadowToast.getTextOfLatestToast()));
		// The first recorded request to sendRemindMsg carries the text as its msgContent field.
		String sent = server.store.requestsTo("childphone/ifc/sendRemindMsg.html").get(0).get("msgContent");
		assertEquals(remind.getResources().getStringArray(R.array.remind_default_name)[1], sent);
	}

	@Test
	public void anOwnReminderIsKeptUntilDeleted() {
		watch();
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		remind.findViewById(R.id.add_btn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Feed the cat");
		confirmDialog();

		// A new screen still lists the reminder, so it is kept beyond the screen that added it.
		RemindActivity again = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.instantly_remind_list);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Feed the cat", ((TextView) row(list, 5).findViewById(R.id.item_name)).getText().toString());

		// The delete button sits in the row itself and asks for confirmation before the row goes.
		row(list, 5).findViewById(R.id.delete_butt).performClick();
		confirmDialog();
		ListView after = (ListView) Robolectric.buildActivity(RemindActivity.class).setup().get().findViewById(R.id.instantly_remind_list);
		assertEquals(5, after.getAdapter().getCount());
	}
}
