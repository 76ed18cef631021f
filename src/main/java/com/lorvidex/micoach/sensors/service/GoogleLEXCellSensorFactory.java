/*
 * Identifies an X-CELL by a loose name match and gives every sensor it creates the jump and heart
 * rate services.
 */
package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothDevice;

import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Creates X-CELL sensors: jump and heart rate.
 * 
 */
public class GoogleLEXCellSensorFactory extends GoogleLESensorFactory {

	/**
	 * Tells an X-CELL by its name ("X_CELL", "X-CELL", "xCell" and the like).
	 * 
	 * @param device
	 *            the device found
	 * @param packet
	 *            what it advertises, may be null
	 * @return true for an X-CELL
	 */
	public static boolean isXCell(final BluetoothDevice device, final BluetoothLEAdvertisingPacket packet) {
		String name = getName(device, packet);
		// Strips every non-letter, then lowercases with a fixed locale so the result does not
		// depend on the device language; "X_CELL 2" becomes "xcell" and "My X-Cell" becomes
		// "myxcell", and both match.
		return name != null && name.replaceAll("[^A-Za-z]", "").toLowerCase(Locale.US).contains("xcell");
	}

	@Override
	protected Set<ProvidedService> getProvidedServices(final BluetoothLEAdvertisingPacket packet) {
		// Heart rate is given without checking the packet, unlike in the base factory.
		return EnumSet.of(ProvidedService.JUMP, ProvidedService.HEART_RATE);
	}
}
