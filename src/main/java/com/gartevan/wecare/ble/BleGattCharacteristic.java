package com.gartevan.wecare.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A characteristic of a discovered GATT service.
 */
public class BleGattCharacteristic {
	final BluetoothGattCharacteristic mCharacteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		mCharacteristic = characteristic;
	}

	public UUID getUuid() {
		return mCharacteristic.getUuid();
	}
}
