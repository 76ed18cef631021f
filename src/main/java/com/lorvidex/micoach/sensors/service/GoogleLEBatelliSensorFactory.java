/*
 * Identifies the watch by an exact, case-sensitive match of its device or advertised name, and
 * gives every sensor it creates only the Batelli service, whatever the packet advertises.
 */
package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothDevice;

import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;

import java.util.EnumSet;
import java.util.Set;

/**
 * Creates FIT SMART watch sensors: the Batelli service.
 * 
 */
public class GoogleLEBatelliSensorFactory extends GoogleLESensorFactory {

	/**
	 * Name the watch advertises.
	 */
	public static final String BATELLI_NAME = "FIT SMART";

	/**
	 * Tells the watch by its name.
	 * 
	 * @param device
	 *            the device found
	 * @param packet
	 *            what it advertises, may be null
	 * @return true for the watch
	 */
	public static boolean isBatelli(final BluetoothDevice device, final BluetoothLEAdvertisingPacket packet) {
		// A device with no name from either source gives null, for which equals returns false.
		return BATELLI_NAME.equals(getName(device, packet));
	}

	@Override
	protected Set<ProvidedService> getProvidedServices(final BluetoothLEAdvertisingPacket packet) {
		// Ignores the packet, so the base factory's heart rate check does not apply here.
		return EnumSet.of(ProvidedService.BATELLI_SERVICE);
	}
}
