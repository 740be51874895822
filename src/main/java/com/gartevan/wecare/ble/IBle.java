package com.gartevan.wecare.ble;

import java.util.UUID;

/**
 * The Bluetooth LE operations the app asks of BleService, by device address. Results arrive as
 * the broadcasts of BleService.getIntentFilter().
 */
public interface IBle {
	boolean adapterEnabled();

	void requestConnect(String address);

	void disconnect(String address);

	/** The discovered service of a connected device, or null. */
	BleGattService getService(String address, UUID uuid);

	/** Asks the device to indicate the characteristic's value whenever it changes. */
	void requestIndication(String address, BleGattCharacteristic characteristic);
}
