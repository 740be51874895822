package com.gartevan.wecare.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the app's Bluetooth LE connections (one BluetoothGatt per device address) and broadcasts
 * what happens on them: connected, disconnected, services discovered, indication switched on,
 * a characteristic's new value (extras "ADDRESS", "UUID", "VALUE"), or a request that failed.
 * WeCareApp binds it at start; IBle is its interface.
 */
public class BleService extends Service implements IBle {
	public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
	public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
	public static final String BLE_REQUEST_FAILED = "com.xtremeprog.sdk.ble.request_failed";
	public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
	public static final String BLE_CHARACTERISTIC_READ = "com.xtremeprog.sdk.ble.characteristic_read";
	public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";
	public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.xtremeprog.sdk.ble.characteristic_notification";
	public static final String BLE_CHARACTERISTIC_INDICATION = "com.xtremeprog.sdk.ble.characteristic_indication";
	public static final String BLE_CHARACTERISTIC_WRITE = "com.xtremeprog.sdk.ble.characteristic_write";
	public static final String EXTRA_ADDR = "ADDRESS";
	public static final String EXTRA_UUID = "UUID";
	public static final String EXTRA_VALUE = "VALUE";
	/** The Client Characteristic Configuration descriptor that switches indications on. */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mAdapter;
	private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_GATT_CONNECTED);
		filter.addAction(BLE_GATT_DISCONNECTED);
		filter.addAction(BLE_REQUEST_FAILED);
		filter.addAction(BLE_SERVICE_DISCOVERED);
		filter.addAction(BLE_CHARACTERISTIC_READ);
		filter.addAction(BLE_CHARACTERISTIC_CHANGED);
		filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
		filter.addAction(BLE_CHARACTERISTIC_INDICATION);
		filter.addAction(BLE_CHARACTERISTIC_WRITE);
		return filter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (manager != null) {
			mAdapter = manager.getAdapter();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The IBle of this service, or null on a device without Bluetooth. */
	public IBle getBle() {
		return mAdapter == null ? null : this;
	}

	@Override
	public boolean adapterEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	@Override
	public void requestConnect(String address) {
		BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		if (gatt == null) {
			broadcast(BLE_REQUEST_FAILED, address, null, null);
		} else {
			mGatts.put(address, gatt);
		}
	}

	@Override
	public void disconnect(String address) {
		BluetoothGatt gatt = mGatts.remove(address);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		BluetoothGatt gatt = mGatts.get(address);
		BluetoothGattService service = gatt == null ? null : gatt.getService(uuid);
		return service == null ? null : new BleGattService(service);
	}

	@Override
	public void requestIndication(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = mGatts.get(address);
		BluetoothGattCharacteristic c = characteristic == null ? null : characteristic.mCharacteristic;
		BluetoothGattDescriptor descriptor = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
		if (gatt == null || descriptor == null || !gatt.setCharacteristicNotification(c, true)) {
			broadcast(BLE_REQUEST_FAILED, address, null, null);
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			broadcast(BLE_REQUEST_FAILED, address, null, null);
		}
	}

	private void broadcast(String action, String address, UUID uuid, byte[] value) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDR, address);
		if (uuid != null) {
			intent.putExtra(EXTRA_UUID, uuid.toString());
		}
		if (value != null) {
			intent.putExtra(EXTRA_VALUE, value);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(BLE_GATT_CONNECTED, address, null, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (mGatts.remove(address) != null) {
					gatt.close();
				}
				broadcast(BLE_GATT_DISCONNECTED, address, null, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String address = gatt.getDevice().getAddress();
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? BLE_SERVICE_DISCOVERED : BLE_REQUEST_FAILED, address, null, null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? BLE_CHARACTERISTIC_INDICATION : BLE_REQUEST_FAILED,
					gatt.getDevice().getAddress(), descriptor.getCharacteristic().getUuid(), null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcast(BLE_CHARACTERISTIC_CHANGED, gatt.getDevice().getAddress(), characteristic.getUuid(),
					characteristic.getValue());
		}
	};
}
