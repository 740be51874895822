/*
 * Each resume starts a 10-second Bluetooth LE scan, first asking the user to turn Bluetooth on if
 * it is off. The scan stops on pause, on a tap or when the timer ends. Found devices are added to
 * mDevices on the UI thread, one entry per address, and shown by the SimpleAdapter as name and
 * address. A tap stores the address on the application object and asks its IBle to connect before
 * returning. Without a Bluetooth adapter the screen closes at once.
 */
package com.gartevan.wecare.mydevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.ble.IBle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for Bluetooth LE devices (the thermometer) and lists them; the one tapped is connected
 * through the app's IBle and its address is returned as "deviceAddress" with RESULT_OK.
 */
public class DeviceScanActivity extends WeCareActivity implements View.OnClickListener {
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Scan length in milliseconds. When it runs out, the posted runnable stops the scan and shows
	 * the result text.
	 */
	private static final long SCAN_PERIOD = 10000;

	private BluetoothAdapter mAdapter;
	private TextView tv_msg;
	private final List<Map<String, String>> mDevices = new ArrayList<Map<String, String>>();
	private SimpleAdapter mListAdapter;
	private final Handler mScanHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_scan);
		tv_msg = (TextView) findViewById(R.id.msg_txt);
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.device_listview);
		mListAdapter = new SimpleAdapter(this, mDevices, R.layout.listitem_device,
				new String[] { "name", "address" }, new int[] { R.id.device_name, R.id.device_address });
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan stops first, so no late callback adds to the list while the screen
				// closes.
				scanLeDevice(false);
				String address = mDevices.get(position).get("address");
				// The address is kept on the app object even when there is no IBle to connect
				// through.
				mWeCareApp.mDeviceBluetoothAddress = address;
				IBle ble = mWeCareApp.getIBle();
				if (ble != null) {
					ble.requestConnect(address);
				}
				Intent data = new Intent();
				data.putExtra("deviceAddress", address);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
		if (mAdapter == null) {
			showToast(R.string.bluetooth_no_adapter);
			// Both onResume and the stop branch of scanLeDevice check for a null adapter, so no
			// scan call reaches it after this.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter == null) {
			return;
		}
		if (mAdapter.isEnabled()) {
			scanLeDevice(true);
		} else {
			// No scan starts here. The scan begins on the resume that follows the enable dialog,
			// if the user agreed.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refusal closes the screen. On agreement, the next onResume finds Bluetooth on and
		// starts scanning.
		if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
			showToast(R.string.actDiscovery_msg_start_bluetooth_fail);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	private void scanLeDevice(boolean enable) {
		// Clearing pending callbacks first means a restart resets the 10-second timer, and a
		// manual stop leaves no timer to fire later.
		mScanHandler.removeCallbacksAndMessages(null);
		if (enable) {
			mScanHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(false);
				}
			}, SCAN_PERIOD);
			tv_msg.setText(R.string.actDiscovery_msg_scaning_device);
			mAdapter.startLeScan(mLeScanCallback);
		} else if (mAdapter != null) {
			mAdapter.stopLeScan(mLeScanCallback);
			// Shows the not-found text when nothing was seen, otherwise the pick-a-device text.
			tv_msg.setText(mDevices.isEmpty() ? R.string.actDiscovery_msg_not_find_device
					: R.string.actDiscovery_msg_select_device);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results may arrive off the main thread, so the list and the adapter are changed
			// only on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Devices are keyed by address, so repeated advertisements from one device
					// leave it listed once.
					for (Map<String, String> d : mDevices) {
						if (d.get("address").equals(device.getAddress())) {
							return;
						}
					}
					Map<String, String> d = new HashMap<String, String>();
					// An unnamed device gets "", so its row shows an empty name.
					d.put("name", device.getName() == null ? "" : device.getName());
					d.put("address", device.getAddress());
					mDevices.add(d);
					mListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}
}
