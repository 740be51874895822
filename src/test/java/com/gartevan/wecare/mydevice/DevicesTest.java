/*
 * Tests the device list (SafeBabyActivity) and the bind screen (AddSafeBabyActivity) under
 * Robolectric, against the test server store. It covers binding by id and code, binding by a
 * scanned QR code, refusing a wrong code, switching, renaming and unbinding watches, and a watch
 * unbound on the server. The screens are built separately, so returnResult hands a finished bind
 * or scan screen's result back to the list. devices(count) waits until loading ends and the list
 * holds count rows before any checks. Rows are read through fresh adapter views, and the selected
 * watch through the app object.
 */
package com.gartevan.wecare.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import appserver.DeviceApi;

public class DevicesTest extends AppTest {

	@Test
	public void aWatchBoundByItsIdAndCodeIsListedAndSelected() {
		JSONObject account = loggedIn("parent", "secret1");
		// addWatch returns the stored watch object, so later checks read its adults map directly.
		JSONObject watch = DeviceApi.addWatch(server.store, "W100", "5678", "z12", "1");
		SafeBabyActivity list = devices(0);
		AddSafeBabyActivity add = bindScreen(list);
		submit(add, "W100", "5678");
		// The bind screen finishes on success, and its result must then reach the list before the
		// row and the selection are checked.
		idleUntil(add::isFinishing);
		returnResult(list, add);
		assertEquals(1, list.terminalListView.getAdapter().getCount());
		assertEquals("W100", row(list, 0, R.id.summary));
		assertEquals("W100", app().getTerminal().getTerminal_name());
		// Status "1" under this account's adult id marks the binding; the unbind test expects "2"
		// after removal.
		assertEquals("1", watch.optJSONObject("adults").optString(account.optString("adult_id")));
	}

	@Test
	public void scanningAWatchsQrCodeBindsIt() throws Exception {
		loggedIn("parent", "secret1");
		DeviceApi.addWatch(server.store, "W200", "4321", "z12", "1");
		SafeBabyActivity list = devices(0);
		// The add button opens a popup whose richscan entry starts the scan screen for a result.
		// That request is peeked, not taken, so returnResult can take it later.
		list.findViewById(R.id.add).performClick();
		list.popupwindow.getContentView().findViewById(R.id.richscan).performClick();
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class,
				shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
		SurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Each callback registered on the fake holder is told that the surface exists, and only
		// then is the screen's camera field read.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// The QR payload carries the same login_id and child_verify pair that the bind form takes.
		shadowOf(camera).invokePreviewCallback(frame("{\"login_id\":\"W200\",\"child_verify\":\"4321\"}", 640, 480));
		idleUntil(scan::isFinishing);
		returnResult(list, scan);
		assertEquals("W200", row(list, 0, R.id.summary));
		assertEquals("W200", app().getTerminal().getTerminal_name());
	}

	/** A camera preview frame (NV21, 640x480 as the camera gives) that shows the QR code of the text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// Encodes the text as a 300 by 300 matrix.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds a full-size luminance plane followed by half-size interleaved chroma: 640 *
		// 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is the neutral chroma value. The loop below writes only the luminance plane, so the
		// chroma stays grey.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The code is centred, so for 640 by 480 it starts at x 170 and y 90. Outside it,
				// cx or cy is negative or 300 and above.
				int cx = x - (width - 300) / 2, cy = y - (height - 300) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				// Dark modules become luminance 0 and everything else 255, giving black on white.
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void aWrongCodeIsRefusedAndEmptyFieldsAreNotSent() {
		loggedIn("parent", "secret1");
		JSONObject watch = DeviceApi.addWatch(server.store, "W100", "5678", "z12", "1");
		AddSafeBabyActivity add = bindScreen(devices(0));
		// Counting stored requests around the empty-code submit shows that nothing is sent while a
		// field is empty.
		int before = server.store.requests.size();
		submit(add, "W100", "");
		assertEquals(before, server.store.requests.size());
		// 0000 differs from the watch's code 5678, so the reply is a refusal.
		submit(add, "W100", "0000");
		// the reply's dialog, not the progress dialog shown while the request runs
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.summary) != null);
		assertEquals(add.getString(R.string.terminal_inexistence), text(ShadowDialog.getLatestDialog(), R.id.summary));
		// The bind screen stays open, and no adult is added to the watch.
		assertTrue(!add.isFinishing() && watch.optJSONObject("adults").length() == 0);
	}

	@Test
	public void switchingBetweenTwoBoundWatchesSelectsTheTappedOne() {
		JSONObject account = loggedIn("parent", "secret1");
		Terminal first = boundWatch(account, "1", "z12");
		Terminal second = boundWatch(account, "1", "w08");
		SafeBabyActivity list = devices(2);
		// Row order is not fixed, so other is the index of the row that does not show the second
		// watch, which is the first watch's row.
		int other = row(list, 0, R.id.summary).equals(second.getTerminal_name()) ? 1 : 0;
		// Tapping the first watch's row selects it and finishes the list screen.
		list.terminalListView.performItemClick(null, other, other);
		assertEquals(first.getTerminal_name(), app().getTerminal().getTerminal_name());
		assertTrue(list.isFinishing());
	}

	@Test
	public void aRenamedWatchShowsItsNewName() {
		JSONObject account = loggedIn("parent", "secret1");
		Terminal watch = boundWatch(account, "1", "z12");
		SafeBabyActivity list = devices(1);
		// The row's nickname button opens a dialog. The entered alias is expected on the server as
		// device_alias and in the row's item_text.
		rowView(list, 0).findViewById(R.id.nickname_butt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_nickname)).setText("Tom");
		dialog.findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> "Tom".equals(row(list, 0, R.id.item_text)));
		assertEquals("Tom", server.store.children.get(String.valueOf(watch.getTerminal_id())).optString("device_alias"));
	}

	@Test
	public void anUnboundWatchLeavesTheListAndTheOtherBecomesCurrent() {
		JSONObject account = loggedIn("parent", "secret1");
		Terminal first = boundWatch(account, "1", "z12");
		Terminal second = boundWatch(account, "1", "w08");
		SafeBabyActivity list = devices(2);
		// index points at the second watch's row whatever the order.
		int index = row(list, 0, R.id.summary).equals(second.getTerminal_name()) ? 0 : 1;
		rowView(list, index).findViewById(R.id.delete_butt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// After confirming, the list shrinks to one row, the first watch becomes current, and the
		// server marks the second with status "2" for this adult.
		idleUntil(() -> list.terminalListView.getAdapter().getCount() == 1);
		assertEquals(first.getTerminal_name(), app().getTerminal().getTerminal_name());
		assertEquals("2", server.store.children.get(String.valueOf(second.getTerminal_id())).optJSONObject("adults")
				.optString(account.optString("adult_id")));
	}

	@Test
	public void aWatchUnboundOnTheServerIsNoLongerSelected() throws Exception {
		JSONObject account = loggedIn("parent", "secret1");
		Terminal watch = boundWatch(account, "1", "z12");
		// Loads the list once while the watch is still bound.
		devices(1);
		// Sets this adult's status on the watch to "2", the value the unbind test expects after
		// removal.
		server.store.children.get(String.valueOf(watch.getTerminal_id())).getJSONObject("adults").put(account.optString("adult_id"), "2");
		// Reopening lists no rows; the current terminal is then expected to be cleared and the
		// empty prompt shown.
		SafeBabyActivity list = devices(0);
		idleUntil(() -> app().getTerminal() == null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.baby_prompt).getVisibility());
	}

	private WeCareApp app() {
		// The test context is cast to the app, which holds the selected terminal.
		return (WeCareApp) context();
	}

	/** The device list once the server's list arrived (count rows expected). */
	private SafeBabyActivity devices(int count) {
		SafeBabyActivity list = Robolectric.buildActivity(SafeBabyActivity.class).setup().get();
		// Both conditions must hold, because a count of 0 alone would also match the list before
		// the server's reply.
		idleUntil(() -> list.loading_layout.getVisibility() == View.GONE && list.terminalListView.getAdapter().getCount() == count);
		return list;
	}

	private AddSafeBabyActivity bindScreen(SafeBabyActivity list) {
		list.findViewById(R.id.add).performClick();
		list.popupwindow.getContentView().findViewById(R.id.add_terminal).performClick();
		// peekNextStartedActivityForResult leaves the request queued so returnResult can take it,
		// and the class check confirms that the popup entry opened the bind screen.
		ShadowActivity.IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
		assertEquals(AddSafeBabyActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddSafeBabyActivity.class, request.intent).setup().get();
	}

	private void submit(AddSafeBabyActivity add, String id, String code) {
		((EditText) add.findViewById(R.id.child_login_name)).setText(id);
		((EditText) add.findViewById(R.id.child_verify)).setText(code);
		add.findViewById(R.id.submit).performClick();
	}

	static void returnResult(SafeBabyActivity list, android.app.Activity from) {
		// Takes the list's pending for-result request and delivers the other screen's result code
		// and intent to the list through its shadow.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static View rowView(SafeBabyActivity list, int position) {
		// Builds a fresh row view from the adapter instead of reading a child of the list, so a
		// row can be read without layout.
		return list.terminalListView.getAdapter().getView(position, null, list.terminalListView);
	}

	static String row(SafeBabyActivity list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
