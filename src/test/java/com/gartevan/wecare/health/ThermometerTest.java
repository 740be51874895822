/*
 * Plays a Bluetooth LE thermometer through Robolectric's shadows and checks the screens around it.
 * These cover alarm limits, connecting and reconnecting, readings shown, uploaded and alarmed on,
 * and health users with their history chart. bluetooth() switches Bluetooth on and answers the
 * app's service binding with a real BleService. connect() then drives the scan screen, hands its
 * result back and answers the GATT steps, and indicate() feeds encoded readings to the gatt
 * callback. The fields thermometer and gatt are set by connect() and read by indicate() and the
 * reconnect test, so indicate() works only after connect(). Server data is seeded in the fake
 * store, and the chosen user and alarm limit live in SetupData preferences.
 */
package com.gartevan.wecare.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.activity.thermometer.BluetoothTempActivity;
import com.gartevan.wecare.activity.thermometer.SelMemberActivity;
import com.gartevan.wecare.activity.thermometer.ThermometerAlarmActivity;
import com.gartevan.wecare.activity.thermometer.ThermometerHistoryActivity;
import com.gartevan.wecare.activity.thermometer.ThermometerUserEditActivity;
import com.gartevan.wecare.adpater.GalleryFloatAdapter;
import com.gartevan.wecare.ble.BleService;
import com.gartevan.wecare.mydevice.DeviceScanActivity;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.view.numberpicker.DatePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ThermometerTest extends AppTest {
	/**
	 * Standard 16-bit Bluetooth UUIDs on the base UUID: the health thermometer service, the
	 * temperature measurement characteristic, and the client configuration descriptor that
	 * switches indications on.
	 */
	private static final UUID THERMOMETER = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
	private static final UUID TEMPERATURE = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Set by connect() and read by indicate() and the reconnect test.
	 */
	private BluetoothDevice thermometer;
	private BluetoothGatt gatt;

	/** The phone's clock shows today's date (Robolectric's starts in 1970). */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the settings singleton keeps an earlier test's preferences otherwise
		ReflectionHelpers.setStaticField(SetupData.class, "setupData", null);
	}

	/** The screen's clock is the phone's here, so that a test can let a minute of fever pass. */
	@Test
	@Config(instrumentedPackages = "com.gartevan.wecare.activity.thermometer")
	public void theThermometerIsFoundConnectedAndReadAndAlarmsAboveTheChosenLimit() throws Exception {
		// Registers the default ringtone with ShadowMediaPlayer, 3000 ms long with no preparation
		// delay, so the alarm can play it under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		String adult = loggedIn("parent", "secret1").optString("adult_id");
		// Seeds the user Anna on the server and marks her chosen, so uploads go to her list.
		choose(adult, addUser(adult, "Anna", 0));
		BluetoothAdapter adapter = bluetooth();
		ActivityController<BluetoothTempActivity> controller = Robolectric.buildActivity(BluetoothTempActivity.class).setup();
		BluetoothTempActivity temp = controller.get();

		// the alarm limit: 38.0 chosen in the alarm settings
		temp.findViewById(R.id.layout_alarm).performClick();
		ThermometerAlarmActivity alarm = started(temp, ThermometerAlarmActivity.class);
		((Gallery) alarm.findViewById(R.id.gallery_temper)).setSelection(60);
		// Each pass moves the clock 200 ms until the limit is saved. The check only needs the
		// saved value above 37.9, so float rounding of 38.0 does not matter.
		idleUntil(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(200));
			return SetupData.getSetupData(context()).readFloat("thermometer_alarm_temper", 0) > 37.9f;
		});

		BluetoothGattCharacteristic reading = connect(controller, adapter);

		// 37.9 is below the chosen limit: shown and uploaded, no alarm even a minute later
		indicate(reading, 3790);
		assertEquals("37.9℃", ((TextView) temp.findViewById(R.id.msg_tmp)).getText().toString());
		// The upload lands under the chosen user's id, which chosen() reads back.
		idleUntil(() -> server.store.list("temperature", chosen(adult)).size() == 1);
		// 3790 is 0x0ECE, indicated low byte first as 06 CE 0E 00 FE 02; the upload keeps those
		// six bytes as upper-case hex.
		assertEquals("06CE0E00FE02", server.store.list("temperature", chosen(adult)).get(0).getString("tempData"));
		// A minute and a second later, a reading below the limit still leaves the alarm layout
		// gone.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		indicate(reading, 3790);
		assertEquals(View.GONE, temp.findViewById(R.id.layout_temper_info).getVisibility());

		// 38.6 for a minute: the alarm shows and vibrates
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		indicate(reading, 3860);
		assertEquals("38.6℃", ((TextView) temp.findViewById(R.id.msg_tmp)).getText().toString());
		assertEquals(View.VISIBLE, temp.findViewById(R.id.layout_temper_info).getVisibility());
		// The vibration shows the alarm really went off, beyond the layout being shown.
		assertTrue(shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	/** A second choice made soon after the first was saved is saved too. */
	@Test
	@Config(instrumentedPackages = "com.gartevan.wecare.activity.thermometer")
	public void aLaterAlarmLimitIsSavedToo() throws Exception {
		String adult = loggedIn("parent", "secret1").optString("adult_id");
		bluetooth();
		BluetoothTempActivity temp = Robolectric.buildActivity(BluetoothTempActivity.class).setup().get();
		temp.findViewById(R.id.layout_alarm).performClick();
		ThermometerAlarmActivity alarm = started(temp, ThermometerAlarmActivity.class);
		Gallery limits = (Gallery) alarm.findViewById(R.id.gallery_temper);
		limits.setSelection(60);
		// Lets the selection's posted work run before the clock moves.
		idleUntil(() -> true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(350));
		idleUntil(() -> SetupData.getSetupData(context()).readFloat("thermometer_alarm_temper", 0) > 37.9f);
		// The second choice comes right after the first was saved; position 70 must save a limit
		// above 38.9.
		limits.setSelection(70);
		idleUntil(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(200));
			return SetupData.getSetupData(context()).readFloat("thermometer_alarm_temper", 0) > 38.9f;
		});
	}

	@Test
	public void theChosenAlarmLimitIsSelectedAgain() {
		// Saves the value at position 61 of an adapter running from 42.0 to 32.0, so the reopened
		// alarm screen must select position 61.
		SetupData.getSetupData(context()).saveFloat("thermometer_alarm_temper", new GalleryFloatAdapter(context(), 42.0f, 32.0f).getValues(61));
		ThermometerAlarmActivity alarm = Robolectric.buildActivity(ThermometerAlarmActivity.class).setup().get();
		assertEquals(61, ((Gallery) alarm.findViewById(R.id.gallery_temper)).getSelectedItemPosition());
	}

	@Test
	public void withoutAnAccountTheScreenClosesWithoutACrash() {
		bluetooth();
		ActivityController<BluetoothTempActivity> controller = Robolectric.buildActivity(BluetoothTempActivity.class).setup();
		// With no logged-in account the screen finishes during setup; the lifecycle calls after it
		// must not throw.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aDroppedConnectionIsTriedAgain() throws Exception {
		String adult = loggedIn("parent", "secret1").optString("adult_id");
		choose(adult, addUser(adult, "Anna", 0));
		BluetoothAdapter adapter = bluetooth();
		ActivityController<BluetoothTempActivity> controller = Robolectric.buildActivity(BluetoothTempActivity.class).setup();
		connect(controller, adapter);
		// The device reports a disconnect; the screen must close the old gatt and open a second
		// one.
		shadowOf(thermometer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idleUntil(() -> shadowOf(thermometer).getBluetoothGatts().size() == 2);
		assertTrue(shadowOf(gatt).isClosed());
		// While reconnecting, the reading text shows the reconnect string.
		assertEquals(controller.get().getString(R.string.reconnect), ((TextView) controller.get().findViewById(R.id.msg_tmp)).getText().toString());
	}

	@Test
	public void usersAreAddedRenamedAndDeletedAndTheChosenOneFollows() throws Exception {
		String adult = loggedIn("parent", "secret1").optString("adult_id");
		bluetooth();
		BluetoothTempActivity temp = Robolectric.buildActivity(BluetoothTempActivity.class).setup().get();
		temp.findViewById(R.id.layout_alarm).performClick();
		ThermometerAlarmActivity alarm = started(temp, ThermometerAlarmActivity.class);
		alarm.findViewById(R.id.layout_user).performClick();
		ThermometerUserEditActivity edit = started(alarm, ThermometerUserEditActivity.class);
		ListView users = (ListView) edit.findViewById(R.id.listView);
		// The adapter is set only once the user list has loaded, so waiting for it avoids reading
		// a null adapter.
		idleUntil(() -> users.getAdapter() != null);

		edit.findViewById(R.id.layout_add).performClick();
		// name() fills the dialog opened by the add row and confirms it.
		name("Anna");
		idleUntil(() -> users.getAdapter().getCount() == 1);
		// onServer is the store's own list, so reading it again after the rename and the delete
		// shows those changes without a new fetch.
		List<JSONObject> onServer = server.store.list("healthUser", "all");
		assertEquals("Anna", onServer.get(0).getString("name"));
		assertEquals(adult, onServer.get(0).getString("adultId"));
		// Anna is marked chosen, so the rename must also update the stored chosen name.
		choose(adult, onServer.get(0).getInt("userId"));

		// Clicking the row opens the rename dialog for that user; the rename keeps a single server
		// entry.
		users.performItemClick(null, 0, 0);
		name("Ben");
		idleUntil(() -> "Ben".equals(SetupData.getSetupData(context()).read("thermometer_userName_" + adult)));
		assertEquals("Ben", onServer.get(0).getString("name"));
		assertEquals(1, onServer.size());

		// Rebuilds the row from the adapter until it shows the new name.
		idleUntil(() -> "Ben".equals(((TextView) users.getAdapter().getView(0, null, users)
				.findViewById(R.id.textView_name)).getText().toString()));
		View row = users.getAdapter().getView(0, null, users);
		row.findViewById(R.id.button_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Deleting the chosen user clears the stored choice for the adult, and the server list
		// empties with it.
		idleUntil(() -> chosen(adult).isEmpty());
		assertEquals(0, users.getAdapter().getCount());
		assertTrue(onServer.isEmpty());
	}

	@Test
	public void aChosenUsersTemperaturesAreShownByDay() throws Exception {
		String adult = loggedIn("parent", "secret1").optString("adult_id");
		// This user has type 1, against type 0 elsewhere, and SelMemberActivity below must still
		// list them.
		int user = addUser(adult, "Anna", 1);
		long now = System.currentTimeMillis();
		// One reading a day ago and two today, a minute apart.
		reading(adult, user, now - 24 * 3600 * 1000L, "06CE0E00FE02");
		reading(adult, user, now - 60000, "06140F00FE02");
		reading(adult, user, now, "06B40E00FE02");
		bluetooth();
		BluetoothTempActivity temp = Robolectric.buildActivity(BluetoothTempActivity.class).setup().get();
		temp.findViewById(R.id.button_history).performClick();
		ThermometerHistoryActivity history = started(temp, ThermometerHistoryActivity.class);

		history.findViewById(R.id.button_user).performClick();
		SelMemberActivity members = started(history, SelMemberActivity.class);
		ListView list = (ListView) members.findViewById(R.id.list_sel_member);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Robolectric does not hand a finished activity's result back on its own, so the member
		// screen's result is delivered to history by hand.
		shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent,
				shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		LineChartView chart = (LineChartView) history.findViewById(R.id.historyChart);
		// Today's chart has three points for two readings, with the readings at indices 1 and 2 in
		// time order.
		idleUntil(() -> chart.getData().get(0).size() == 3);
		assertEquals("Anna", ((TextView) history.findViewById(R.id.button_user)).getText().toString());
		assertEquals(38.6f, chart.getData().get(0).getValue(1), 0.001);
		assertEquals(37.64f, chart.getData().get(0).getValue(2), 0.001);

		history.findViewById(R.id.button_date).performClick();
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_picker);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		picker.setYear(yesterday.get(Calendar.YEAR));
		// Calendar months start at 0 and the picker's at 1, hence the +1.
		picker.setMonth(yesterday.get(Calendar.MONTH) + 1);
		picker.setDay(yesterday.get(Calendar.DAY_OF_MONTH));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Yesterday's single reading makes a chart of two points, with the reading at index 1.
		idleUntil(() -> chart.getData().get(0).size() == 2);
		assertEquals(37.9f, chart.getData().get(0).getValue(1), 0.001);
	}

	@Test
	public void theAlarmLimitIsChangedByThisAppAloneNotByAnother() throws Exception {
		loggedIn("parent", "secret1");
		ActivityController<BluetoothTempActivity> controller = Robolectric.buildActivity(BluetoothTempActivity.class).setup();
		BluetoothTempActivity temp = controller.get();
		// alarmTemper is a private field, read by reflection.
		float before = ReflectionHelpers.getField(temp, "alarmTemper");
		// The same action sent from another app's context must leave the limit unchanged, while
		// the app's own broadcast sets it to 41.5.
		otherApp().sendBroadcast(new Intent(BluetoothTempActivity.THERMOMETER_TEMPER_ACTION).putExtra("temper", 41.5f));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, (float) ReflectionHelpers.getField(temp, "alarmTemper"), 0);
		context().sendBroadcast(new Intent(BluetoothTempActivity.THERMOMETER_TEMPER_ACTION).putExtra("temper", 41.5f));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(41.5f, (float) ReflectionHelpers.getField(temp, "alarmTemper"), 0);
		controller.pause().stop().destroy();
	}

	/** A phone with Bluetooth LE switched on, and BleService bound to the app as the system binds it. */
	private BluetoothAdapter bluetooth() {
		// Reports the Bluetooth LE feature and an enabled adapter to the app.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BleService service = Robolectric.setupService(BleService.class);
		// Every connection the app has registered by now gets onServiceConnected with BleService's
		// own binder from onBind(null), so the screen talks to a real service instance.
		for (ServiceConnection c : shadowOf((Application) context()).getBoundServiceConnections()) {
			c.onServiceConnected(new ComponentName(context(), BleService.class), service.onBind(null));
		}
		return adapter;
	}

	/**
	 * Scans and picks the thermometer, which is connected and its address handed back to the screen; then the device
	 * answers: connected, its thermometer service found, indications switched on. Returns its temperature.
	 */
	private BluetoothGattCharacteristic connect(ActivityController<BluetoothTempActivity> controller, BluetoothAdapter adapter) {
		BluetoothTempActivity temp = controller.get();
		temp.findViewById(R.id.connected_devices).performClick();
		// The request intent is kept before started() takes the scan screen, because receiveResult
		// below needs it.
		Intent request = shadowOf(temp).peekNextStartedActivityForResult().intent;
		DeviceScanActivity scan = started(temp, DeviceScanActivity.class);
		thermometer = adapter.getRemoteDevice("00:11:22:33:44:55");
		// Two scan results for the same device, at -60 and -58 dBm, must make a single row.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(thermometer, -60, new byte[0]);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(thermometer, -58, new byte[0]);
		ListView devices = (ListView) scan.findViewById(R.id.device_listview);
		idleUntil(() -> devices.getCount() == 1);
		devices.performItemClick(null, 0, 0);
		// Picking the row finishes the scan screen at once.
		assertTrue(scan.isFinishing());
		// The screen is paused while the result comes in and resumed after, as when the scan
		// screen was on top of it.
		controller.pause();
		shadowOf(temp).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		controller.resume();

		// The gatt the screen opened on the device; the service built below is what its discovery
		// will find.
		gatt = shadowOf(thermometer).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(THERMOMETER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(TEMPERATURE,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
		c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		shadowOf(gatt).addDiscoverableService(service);
		// Lets the screen switch on indications for this characteristic.
		shadowOf(gatt).allowCharacteristicNotification(c);
		shadowOf(thermometer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// connect() returns only after the toast that indications were switched on.
		idleUntil(() -> temp.getString(R.string.bluetooth_indication_state_changed).equals(ShadowToast.getTextOfLatestToast()));
		return c;
	}

	/** The device indicates a measurement (flags, 3-byte mantissa in hundredths, exponent -2, type). */
	private void indicate(BluetoothGattCharacteristic c, int hundredths) {
		// For 3790 the cast keeps the low byte 0xCE and hundredths >> 8 gives 0x0E. The third
		// mantissa byte is always 0, so only values up to 65535 hundredths are encoded whole.
		c.setValue(new byte[] {0x06, (byte) hundredths, (byte) (hundredths >> 8), 0, (byte) 0xFE, 0x02});
		// Calls the gatt callback directly, as a device indication would, then lets posted work
		// run.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		idleUntil(() -> true);
	}

	private static void name(String name) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_name)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	private int addUser(String adult, String name, int type) throws Exception {
		// Takes the id from the store's own counter.
		int id = server.store.nextId();
		// adultId is stored as a number, parsed from the logged-in adult's id string.
		server.store.list("healthUser", "all").add(new JSONObject().put("userId", id).put("adultId", Integer.parseInt(adult))
				.put("name", name).put("type", type).put("createTime", System.currentTimeMillis()));
		return id;
	}

	private void reading(String adult, int user, long time, String hex) throws Exception {
		// Readings are listed under the user's id as a string, the same key the first test's
		// upload is found under.
		server.store.list("temperature", String.valueOf(user)).add(new JSONObject().put("adultId", Integer.parseInt(adult))
				.put("userId", user).put("tempData", hex).put("createTime", time));
	}

	/** The user chosen on the thermometer screen, as choosing one there stores it. */
	private void choose(String adult, int user) {
		SetupData setup = SetupData.getSetupData(context());
		setup.save("thermometer_userId_" + adult, String.valueOf(user));
		// The name is always Anna, matching the only user these tests choose.
		setup.save("thermometer_userName_" + adult, "Anna");
	}

	private String chosen(String adult) {
		// The user id stored for the adult, as choose() or the screen saved it.
		return SetupData.getSetupData(context()).read("thermometer_userId_" + adult);
	}
}
