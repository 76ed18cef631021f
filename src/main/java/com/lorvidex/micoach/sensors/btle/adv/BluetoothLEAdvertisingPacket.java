/*
 * Holds what one advertisement carried, a local name and its service UUIDs, so callers can test a
 * packet for a service with hasService; a 16-bit service UUID only matches after fromShortUuid
 * widens it to a full UUID.
 */
package com.lorvidex.micoach.sensors.btle.adv;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What a sensor advertises: its local name and the service UUIDs it lists (16-bit ones as full
 * UUIDs on the Bluetooth base UUID).
 * 
 */
public class BluetoothLEAdvertisingPacket {

	/**
	 * Advertised local name, null when none.
	 */
	private String localName;

	/**
	 * Advertised service UUIDs.
	 */
	private final Set<UUID> serviceUuids = new LinkedHashSet<UUID>();

	/**
	 * Gives the full UUID of a 16-bit Bluetooth UUID.
	 * 
	 * @param shortUuid
	 *            the 16-bit UUID, e.g. 0x180D
	 * @return the UUID on the Bluetooth base UUID
	 */
	public static UUID fromShortUuid(final int shortUuid) {
		// The 16-bit value lands in bits 32 to 47 of the high half, which also carries 0x1000, and
		// the low half is the fixed base; e.g. 0x180D gives a high half of 0x0000180D00001000.
		return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
	}

	/**
	 * @return the advertised local name, or null
	 */
	public String getLocalName() {
		return localName;
	}

	/**
	 * @param localName
	 *            the advertised local name
	 */
	public void setLocalName(final String localName) {
		this.localName = localName;
	}

	/**
	 * @param serviceUuid
	 *            an advertised service UUID
	 */
	public void addServiceUuid(final UUID serviceUuid) {
		// Duplicates are dropped and first-added order is kept, which is the order toString shows.
		serviceUuids.add(serviceUuid);
	}

	/**
	 * @param serviceUuid
	 *            a service UUID
	 * @return true when the packet advertises the service
	 */
	public boolean hasService(final UUID serviceUuid) {
		return serviceUuids.contains(serviceUuid);
	}

	@Override
	public String toString() {
		return "BluetoothLEAdvertisingPacket [localName=" + localName + ", serviceUuids=" + serviceUuids + "]";
	}
}
