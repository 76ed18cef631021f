/*
 * Turns each Bluetooth LE scan result into a Sensor and reports it to one listener. Each callback
 * parses the scan record into an advertising packet. It then builds the sensor with the first
 * factory whose type test matches: XCell, then Speed Cell, then Batelli, else the generic factory.
 * The sensor is tagged with the stored service id. RSSI is reported on every callback, but the
 * found event fires only once per device address until restart clears the list.
 */
package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.btle.adv.ByteArrayParser;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.sensors.service.annotation.BatelliSensor;
import com.lorvidex.micoach.sensors.service.annotation.SpeedCellSensor;
import com.lorvidex.micoach.sensors.service.annotation.XCellSensor;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finder util for google services.
 * 
 */
public class GoogleLESensorFinder implements BluetoothAdapter.LeScanCallback {

	private static final Logger LOG = LoggerFactory.getLogger(GoogleLESensorFinder.class.getSimpleName());

	/**
	 * List of found devices.
	 */
	public List<String> foundDevices = new LinkedList<String>();

	/**
	 * Listener on changes (rssi, device found).
	 */
	private GoogleLESensorFoundListener listener;

	/**
	 * Advertising package factory.
	 */
	@Inject
	private GoogleLEAdvertisingPackageFactory apFactory;

	/**
	 * sensor factory.
	 */
	@Inject
	private GoogleLESensorFactory sensorFactory;

	/**
	 * Xcell factory.
	 */
	@XCellSensor
	@Inject
	private GoogleLESensorFactory xCellFactory;

	/**
	 * Speed cell factory.
	 */
	@SpeedCellSensor
	@Inject
	private GoogleLESensorFactory speedCellFactory;

	/**
	 * Batelli factory.
	 */
	@BatelliSensor
	@Inject
	private GoogleLESensorFactory batelliFactory;

	/**
	 * Logic service id that've created the sensor.
	 */
	private int serviceId;

	/**
	 * Setter of listener for interested classes.
	 * 
	 * @param listener
	 *            GoogleLESensorFoundListener
	 */
	public void setSensorFoundListener(final GoogleLESensorFoundListener listener) {
		this.listener = listener;
	}

	/**
	 * Service id setter.
	 * 
	 * @param serviceId
	 *            int
	 */
	public void setServiceId(final int serviceId) {
		// This id is passed to every factory create call in onLeScan, so it should be set before
		// scanning starts.
		this.serviceId = serviceId;
	}

	/**
	 * Restart devices list.
	 */
	public void restart() {
		// Emptying the address list lets devices seen in an earlier scan raise found events again.
		this.foundDevices.clear();
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		// The packet is parsed first because every type test and factory below reads it.
		final BluetoothLEAdvertisingPacket advPackage = this.apFactory.create(scanRecord, 0);

		Sensor foundSensor;
		// The first matching test wins, so a device that passes several tests is built by the
		// earliest factory in this chain.
		if (GoogleLEXCellSensorFactory.isXCell(device, advPackage)) {
			foundSensor = this.xCellFactory.create(device, advPackage, this.serviceId);
		} else if (GoogleLESpeedCellSensorFactory.isSpeedCell(device, advPackage)) {
			foundSensor = this.speedCellFactory.create(device, advPackage, this.serviceId);
		} else if (GoogleLEBatelliSensorFactory.isBatelli(device, advPackage)) {
			foundSensor = this.batelliFactory.create(device, advPackage, this.serviceId);
		} else {
			foundSensor = this.sensorFactory.create(device, advPackage, this.serviceId);
		}

		if (this.listener != null) {
			// This fires for every advertisement, including repeats from known devices.
			this.listener.onRssiChanged(foundSensor, rssi);
		}

		// Without a listener the address is not recorded, so a listener set later still gets the
		// found event for that device.
		if (!this.foundDevices.contains(device.getAddress()) && (this.listener != null)) {

			// The address is recorded before the packet null check below. A device whose first
			// record yields no packet gets no found event until restart.
			this.foundDevices.add(device.getAddress());

			if (advPackage != null) {
				LOG.debug("Device name={} address={}, scanRecord={} advPackage={},",
						new Object[] { (device.getName() != null) ? device.getName() : "null", device.getAddress(),
								ByteArrayParser.toHexString(scanRecord), advPackage.toString() });

				// The same test order as the factory choice means the callback matches the factory
				// that built the sensor.
				if (GoogleLEXCellSensorFactory.isXCell(device, advPackage)) {
					this.listener.onXCellFound(foundSensor);
				} else if (GoogleLESpeedCellSensorFactory.isSpeedCell(device, advPackage)) {
					this.listener.onSpeedCellFound(foundSensor);
				} else if (GoogleLEBatelliSensorFactory.isBatelli(device, advPackage)) {
					this.listener.onBatelliFound(foundSensor);
				} else {
					this.listener.onSensorFound(foundSensor);
				}
			}
		}
	}
}
