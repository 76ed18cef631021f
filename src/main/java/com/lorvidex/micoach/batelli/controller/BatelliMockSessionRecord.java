/*
 * Wraps one array of mock sensor readings, stored and returned by reference; it is null until set.
 */
package com.lorvidex.micoach.batelli.controller;

public class BatelliMockSessionRecord {

	private BatelliMockSensorReading[] sensorReading;

	public BatelliMockSensorReading[] getSensorReading() {
		return sensorReading;
	}

	public void setSensorReading(BatelliMockSensorReading[] sensorReading) {
		this.sensorReading = sensorReading;
	}
}
