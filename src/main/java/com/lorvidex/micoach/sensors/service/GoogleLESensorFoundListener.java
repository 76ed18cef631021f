package com.lorvidex.micoach.sensors.service;

import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * References to the objects that must be notified about sensors or setting changes.
 * 
 */
public interface GoogleLESensorFoundListener {

	/**
	 * Callback called for all supported devices during scanning.
	 * 
	 * @param foundSensor
	 *            Sensor
	 */
	void onSensorFound(Sensor foundSensor);

	/**
	 * Callback called for XCell devices during scanning.
	 * 
	 * @param foundSensor
	 *            Sensor
	 */
	void onXCellFound(Sensor foundSensor);

	/**
	 * Callback called for Speed Cell device during scanning.
	 * 
	 * @param foundSensor
	 *            Sensor
	 */
	void onSpeedCellFound(Sensor foundSensor);

	/**
	 * Callback called for Batelli device during scanning.
	 * 
	 * @param foundSensor
	 *            Sensor
	 */
	void onBatelliFound(Sensor foundSensor);

	/**
	 * Callback called for all detected sensors.
	 * 
	 * @param foundSensor
	 *            Sensor that emits rssi event
	 * @param rssiLevel
	 *            RSSI level
	 */
	void onRssiChanged(Sensor foundSensor, int rssiLevel);
}
