/*
 * Identifies a speed cell by the Running Speed and Cadence service in its advertising packet
 * rather than by its name. Every sensor it creates gets only the stride service.
 */
package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothDevice;

import com.lorvidex.micoach.sensors.btle.BluetoothLESensorManager;
import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;

import java.util.EnumSet;
import java.util.Set;

/**
 * Creates speed cell sensors: stride.
 * 
 */
public class GoogleLESpeedCellSensorFactory extends GoogleLESensorFactory {

	/**
	 * Tells a speed cell by the Running Speed and Cadence service it advertises.
	 * 
	 * @param device
	 *            the device found
	 * @param packet
	 *            what it advertises, may be null
	 * @return true for a speed cell
	 */
	public static boolean isSpeedCell(final BluetoothDevice device, final BluetoothLEAdvertisingPacket packet) {
		// The device is not consulted, so a missing packet always means the device is not a speed
		// cell.
		return packet != null && packet.hasService(BluetoothLESensorManager.RUNNING_SPEED_AND_CADENCE_SERVICE);
	}

	@Override
	protected Set<ProvidedService> getProvidedServices(final BluetoothLEAdvertisingPacket packet) {
		// Returns a new set on each call and ignores the packet.
		return EnumSet.of(ProvidedService.STRIDE);
	}
}
