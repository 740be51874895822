/*
 * Tests the watch chat screen: alarms from the server appear as messages, alarm links open a map
 * with the place and zone, and voice messages are recorded, uploaded and marked sent or failed.
 * Rows are read through row, which lays the RecyclerView out at a fixed size so the rows exist
 * without a real screen. Voice messages use the base class's faked microphone between a touch down
 * and a touch up on the record button. Pushed alarms and refreshes are checked while the screen is
 * open, including a refresh that starts during a recording.
 */
package com.gartevan.wecare.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.gartevan.wecare.R;
import com.gartevan.wecare.watch.chat.ChatActivity;
import com.gartevan.wecare.watch.chat.ChatMapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import appserver.AlarmApi;
import appserver.DataApi;

public class ChatActivityTest extends WatchTest {

	private static View row(RecyclerView list, int position) {
		// The exact height of 4000 px lays out many rows at once; a position that is not laid out
		// gives null, which the waits below allow for.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getLayoutManager().findViewByPosition(position);
	}

	private void sendVoice(ChatActivity chat, int seconds) {
		microphoneHears(seconds);
		View record = chat.findViewById(R.id.record_btn);
		// Recording runs while the button is held: down starts it, heard feeds the faked sound,
		// and up stops it and sends.
		touch(record, MotionEvent.ACTION_DOWN);
		heard();
		touch(record, MotionEvent.ACTION_UP);
	}

	@Test
	public void showsTheWatchAlarmsAndSendsAVoiceMessage() throws Exception {
		DataApi.postAlarm(server, childId, "5", "SOS near the school");
		ChatActivity chat = open(ChatActivity.class, null);
		RecyclerView list = chat.findViewById(R.id.recylerView);
		idleUntil(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("SOS near the school", ((TextView) row(list, 0).findViewById(R.id.msg_content_tv)).getText().toString());
		row(list, 0).findViewById(R.id.msg_view_tv).performClick();
		// The alarm row's view link starts ChatMapActivity.
		assertEquals(ChatMapActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		sendVoice(chat, 2);
		List<JSONObject> messages = server.store.list("chat", childId);
		// The store is expected to hold two chat entries, with the voice second, and its row shows
		// a length once the voice is sent.
		idleUntil(() -> messages.size() == 2);
		idleUntil(() -> ((TextView) row(list, 1).findViewById(R.id.voice_length)).getVisibility() == View.VISIBLE);
		assertEquals("2''", ((TextView) row(list, 1).findViewById(R.id.voice_length)).getText().toString());
		String audio = messages.get(1).getString("audioPath");
		// The stored file's key is the audio url without the server prefix; ISO-8859-1 maps each
		// byte to one char, so startsWith compares the raw first bytes.
		assertTrue(new String(server.store.files.get(audio.substring(server.url().length())), "ISO-8859-1").startsWith("RIFF"));
	}

	@Test
	public void anAreaAlarmsLinkShowsItsZoneAndTheWatchsPlace() throws Exception {
		// Area alarms, type "3", carry a point and a radius that the map is expected to draw.
		DataApi.postAlarm(server, childId, "3", "Left the school").put("latitude", "22.53").put("longitude", "113.95").put("areaRadius", "200");
		ChatActivity chat = open(ChatActivity.class, null);
		RecyclerView list = chat.findViewById(R.id.recylerView);
		idleUntil(() -> list.getAdapter().getItemCount() == 1);
		row(list, 0).findViewById(R.id.msg_view_tv).performClick();
		// The map's overlays are expected in order: first a marker at the watch's place, then the
		// zone, whose radius field is read by reflection.
		List<Overlay> shown = ((MapView) started(chat, ChatMapActivity.class).findViewById(R.id.map)).getMap().getOverlays();
		assertEquals(22.53, ((Marker) shown.get(0)).getPosition().latitude, 1e-9);
		assertEquals(200, (int) ReflectionHelpers.getField(shown.get(1), "radius"));
	}

	@Test
	public void anAlarmRaisedWhileTheChatIsOpenAppearsInIt() throws Exception {
		ChatActivity chat = open(ChatActivity.class, null);
		RecyclerView list = chat.findViewById(R.id.recylerView);
		// Waiting for the first alarm fetch makes sure the alarm below is new to the open screen.
		idleUntil(() -> !server.store.requestsTo("childphone/ifc/getAlarmListInfo.html").isEmpty());
		DataApi.postAlarm(server, childId, "2", "Battery at 15%");
		// Push type "11" carrying a low-battery alarm makes the open screen show the stored alarm.
		push("11", AlarmApi.raise(server.store, AlarmApi.LOW_BATTERY, new JSONObject().put("childId", childId).put("powerMeasure", "15%")));
		idleUntil(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("Battery at 15%", ((TextView) row(list, 0).findViewById(R.id.msg_content_tv)).getText().toString());
	}

	private static boolean failed(View row) {
		ImageView state = row.findViewById(R.id.voice_state);
		// A row counts as failed only when the state icon is visible and drawn from the
		// send-failure resource.
		return state.getVisibility() == View.VISIBLE && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.icn_send_failure;
	}

	@Test
	public void marksVoiceMessagesTheServerRefusesAsFailed() throws Exception {
		ChatActivity chat = open(ChatActivity.class, null);
		RecyclerView list = chat.findViewById(R.id.recylerView);
		idleUntil(() -> !server.store.requestsTo("childphone/ifc/getAlarmListInfo.html").isEmpty());
		// Removing the child from the store makes the server refuse the uploads.
		server.store.children.remove(childId);
		sendVoice(chat, 1);
		idleUntil(() -> failed(row(list, 0)));
		sendVoice(chat, 1);
		idleUntil(() -> failed(row(list, 1)));
		// The first row is checked again to show that the second failure did not reset it.
		assertTrue(failed(row(list, 0)));
		assertTrue(server.store.list("chat", childId).isEmpty());
	}

	@Test
	public void aVoiceMessageSentWhileOlderMessagesLoadIsMarkedSent() throws Exception {
		// Twelve alarms are more than the ten shown at first, so a refresh has older ones left to
		// load.
		for (int i = 0; i < 12; i++) {
			DataApi.postAlarm(server, childId, "2", "Battery low " + i);
		}
		ChatActivity chat = open(ChatActivity.class, null);
		RecyclerView list = chat.findViewById(R.id.recylerView);
		idleUntil(() -> list.getAdapter().getItemCount() == 10);
		microphoneHears(1);
		View record = chat.findViewById(R.id.record_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		heard();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(chat.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
		touch(record, MotionEvent.ACTION_UP);
		// Twelve alarms plus the voice give 13 entries in both the store and the list, and the
		// voice's row at index 12 must still end up marked sent.
		idleUntil(() -> server.store.list("chat", childId).size() == 13 && list.getAdapter().getItemCount() == 13);
		idleUntil(() -> row(list, 12) != null && row(list, 12).findViewById(R.id.voice_length).getVisibility() == View.VISIBLE);
	}
}
