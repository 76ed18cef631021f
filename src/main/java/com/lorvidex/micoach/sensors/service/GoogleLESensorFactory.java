/*
 * Turns a scanned BLE device and its parsed advertising packet into a Sensor keyed by the device
 * address, with a name and a set of provided services. create fixes the steps and calls the
 * overridable getProvidedServices; the subclasses replace that method with a fixed set for their
 * device. The shared getName is also what the subclasses' static name checks use.
 */
package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothDevice;

import com.lorvidex.micoach.sensors.btle.BluetoothLESensorManager;
import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.EnumSet;
import java.util.Set;

/**
 * Creates the sensor of a scan result. This generic factory gives the heart rate service to a
 * sensor that advertises it; the factories of the known devices extend it.
 * 
 */
public class GoogleLESensorFactory {

	/**
	 * Creates the sensor of a scan result.
	 * 
	 * @param device
	 *            the device found
	 * @param packet
	 *            what it advertises, may be null
	 * @param serviceId
	 *            id of the sensor service that found it
	 * @return the sensor
	 */
	public Sensor create(final BluetoothDevice device, final BluetoothLEAdvertisingPacket packet, final int serviceId) {
		// The address becomes the sensor's identity; the name may be null when neither the device
		// nor the packet has one.
		return new Sensor(device.getAddress(), getName(device, packet), serviceId, getProvidedServices(packet));
	}

	/**
	 * Gives the services of a sensor.
	 * 
	 * @param packet
	 *            what the sensor advertises, may be null
	 * @return the services
	 */
	protected Set<ProvidedService> getProvidedServices(final BluetoothLEAdvertisingPacket packet) {
		// Starts empty, so a packet that is null or lacks the heart rate service gives a sensor
		// with an empty set rather than a null one.
		Set<ProvidedService> services = EnumSet.noneOf(ProvidedService.class);
		if (packet != null && packet.hasService(BluetoothLESensorManager.HEART_RATE_SERVICE)) {
			services.add(ProvidedService.HEART_RATE);
		}
		return services;
	}

	/**
	 * Gives the name of a device: its own, else the advertised one.
	 * 
	 * @param device
	 *            the device
	 * @param packet
	 *            what it advertises, may be null
	 * @return the name, or null when it has none
	 */
	static String getName(final BluetoothDevice device, final BluetoothLEAdvertisingPacket packet) {
		// The device's own name wins over the advertised local name, even when the two differ.
		String name = device.getName();
		if (name == null && packet != null) {
			name = packet.getLocalName();
		}
		return name;
	}
}
