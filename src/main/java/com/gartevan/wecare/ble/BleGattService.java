package com.gartevan.wecare.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * A discovered GATT service of a connected device.
 */
public class BleGattService {
	private final BluetoothGattService mService;

	BleGattService(BluetoothGattService service) {
		mService = service;
	}

	/** The service's characteristic with this UUID, or null. */
	public BleGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic c = mService.getCharacteristic(uuid);
		return c == null ? null : new BleGattCharacteristic(c);
	}
}
