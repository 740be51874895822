/*
 * Drives the voice chat screen with the fake microphone from WatchTest. Each recording is a press
 * on the record button, a wait until the microphone has delivered its seconds, and a release. Rows
 * are checked through a list laid out at a fixed size. The test treats a visible voice length as
 * the mark of a sent message and the failure icon as the mark of a refused one. Reopening the
 * activity shows what the app kept after a send or a delete.
 */
package com.gartevan.wecare.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.watch.chat.WeChatActivity;

import org.junit.Test;

public class WeChatActivityTest extends WatchTest {

	/**
	 * Measures and lays out the list at 480 by 2000 pixels on every call. Rows are attached only
	 * after layout, and findViewByPosition gives null for rows that are not, so calling this again
	 * picks up adapter changes.
	 */
	private static RecyclerView list(WeChatActivity chat) {
		RecyclerView list = chat.findViewById(R.id.recylerView);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void keepsSentVoiceMessagesOnThePhoneUntilDeleted() {
		WeChatActivity chat = open(WeChatActivity.class, null);
		// Three seconds at 16000 bytes a second is 48000 bytes. heard() holds the press until all
		// of them are read, so the recording has that length when the button is released.
		microphoneHears(3);
		View record = chat.findViewById(R.id.record_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		heard();
		touch(record, MotionEvent.ACTION_UP);
		idleUntil(() -> list(chat).getLayoutManager().findViewByPosition(0).findViewById(R.id.voice_length).getVisibility() == View.VISIBLE);

		RecyclerView reopened = list(open(WeChatActivity.class, null));
		View row = reopened.getLayoutManager().findViewByPosition(0);
		assertEquals(1, reopened.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_length).getVisibility());
		// A long click on the row's content opens the delete dialog, confirmed by its "确认" button.
		// A third activity then shows no rows, so the delete was kept too.
		row.findViewById(R.id.layout_content).performLongClick();
		clickInDialog("确认");
		assertEquals(0, list(open(WeChatActivity.class, null)).getAdapter().getItemCount());
	}

	@Test
	public void aVoiceMessageSentJustBeforeAnOlderOneIsDeletedIsMarkedSent() {
		WeChatActivity chat = open(WeChatActivity.class, null);
		View record = chat.findViewById(R.id.record_btn);
		microphoneHears(1);
		touch(record, MotionEvent.ACTION_DOWN);
		heard();
		touch(record, MotionEvent.ACTION_UP);
		idleUntil(() -> list(chat).getLayoutManager().findViewByPosition(0).findViewById(R.id.voice_length).getVisibility() == View.VISIBLE);

		microphoneHears(1);
		touch(record, MotionEvent.ACTION_DOWN);
		heard();
		touch(record, MotionEvent.ACTION_UP);
		// The second message has just been recorded, with no wait for it to be sent, when the row
		// at position 0 is deleted.
		list(chat).getLayoutManager().findViewByPosition(0).findViewById(R.id.layout_content).performLongClick();
		clickInDialog("确认");
		idleUntil(() -> list(chat).getAdapter().getItemCount() == 1
				&& list(chat).getLayoutManager().findViewByPosition(0).findViewById(R.id.voice_length).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aSecondRefusedVoiceMessageLeavesTheFirstMarkedFailed() {
		WeChatActivity chat = open(WeChatActivity.class, null);
		server.store.children.remove(childId);
		View record = chat.findViewById(R.id.record_btn);
		for (int sent = 1; sent <= 2; sent++) {
			microphoneHears(1);
			touch(record, MotionEvent.ACTION_DOWN);
			heard();
			touch(record, MotionEvent.ACTION_UP);
			// Copied to an effectively final variable for the lambda: it is 0 after the first send
			// and 1 after the second.
			int last = sent - 1;
			idleUntil(() -> list(chat).getLayoutManager().findViewByPosition(last) != null && failed(list(chat), last));
		}
		// The second refusal must leave the first row's failure mark in place.
		assertTrue(failed(list(chat), 0));
	}

	private static boolean failed(RecyclerView list, int position) {
		ImageView state = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.voice_state);
		// The drawable must come from icn_send_failure, which Robolectric's shadow records as the
		// resource id it was loaded from.
		return state.getVisibility() == View.VISIBLE && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.icn_send_failure;
	}
}
