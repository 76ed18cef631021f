/*
 * Looks up the Bluetooth adapter through the system BluetoothManager.
 */
package com.lorvidex.micoach.easysensor.service.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Gives the device's Bluetooth adapter.
 * 
 */
public final class BluetoothAdapterUtil {

	/**
	 * Utility class.
	 */
	private BluetoothAdapterUtil() {
	}

	/**
	 * Gets the Bluetooth adapter.
	 * 
	 * @param context
	 *            a context
	 * @return the adapter, or null on a device without Bluetooth
	 */
	public static BluetoothAdapter getBluetoothAdapter(final Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when the system has no Bluetooth service; otherwise whatever getAdapter returns,
		// which can itself be null.
		return (manager != null) ? manager.getAdapter() : null;
	}
}
