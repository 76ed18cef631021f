/*
 * Walks a BLE scan record as a chain of [length][type][data] structures, starting at a given
 * offset, and fills an advertising packet with the 16-bit service UUIDs and the local name it
 * finds. Other structure types are skipped by their length. A zero length ends the walk, and any
 * structure whose length runs past the array makes the whole result null.
 */
package com.lorvidex.micoach.sensors.service;

import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.btle.adv.ByteArrayParser;

import java.nio.charset.Charset;

/**
 * Parses the AD structures ([length][type][data]) of a scan record into an advertising packet.
 * 
 */
public class GoogleLEAdvertisingPackageFactory {

	/**
	 * AD types of 16-bit service UUID lists (incomplete, complete).
	 */
	private static final int TYPE_UUID16_INCOMPLETE = 0x02, TYPE_UUID16_COMPLETE = 0x03;

	/**
	 * AD types of the local name (shortened, complete).
	 */
	private static final int TYPE_NAME_SHORT = 0x08, TYPE_NAME_COMPLETE = 0x09;

	/**
	 * Parses a scan record.
	 * 
	 * @param scanRecord
	 *            advertising data and scan response
	 * @param offset
	 *            index of the first AD structure
	 * @return the packet, or null when the record is missing or malformed
	 */
	public BluetoothLEAdvertisingPacket create(final byte[] scanRecord, final int offset) {
		if (scanRecord == null) {
			return null;
		}
		BluetoothLEAdvertisingPacket packet = new BluetoothLEAdvertisingPacket();
		int index = offset;
		// A zero length ends the data; the rest of the record is padding.
		while (index < scanRecord.length && scanRecord[index] != 0) {
			// The length byte counts the type byte and the data but not itself; e.g. bytes 03 03
			// 0D 18 at index 0 give end 4 and type 3, and one UUID is read from indexes 2 and 3.
			int end = index + 1 + ByteArrayParser.readUint8(scanRecord, index);
			// This check comes before the type is read, so a length byte in the last position of
			// the array cannot cause a read past its end.
			if (end > scanRecord.length) {
				return null;
			}
			int type = ByteArrayParser.readUint8(scanRecord, index + 1);
			int start = index + 2;
			if (type == TYPE_UUID16_INCOMPLETE || type == TYPE_UUID16_COMPLETE) {
				// Steps two bytes at a time and stops at end, so an odd trailing byte is ignored.
				for (int uuidOffset = start; uuidOffset + 2 <= end; uuidOffset += 2) {
					packet.addServiceUuid(BluetoothLEAdvertisingPacket.fromShortUuid(ByteArrayParser.readUint16(scanRecord, uuidOffset)));
				}
			} else if (type == TYPE_NAME_SHORT || type == TYPE_NAME_COMPLETE) {
				// Each name structure calls setLocalName, so when both the short and the complete
				// name are present, the one later in the record is passed last; a length of 1
				// yields an empty name.
				packet.setLocalName(new String(scanRecord, start, end - start, Charset.forName("UTF-8")));
			}
			index = end;
		}
		return packet;
	}
}
