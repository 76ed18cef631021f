/*
 * Mock sample of distance, heart rate, speed and stride rate, held as shorts with no range or unit
 * checks. Arrays of these make up a BatelliMockSessionRecord.
 */
package com.lorvidex.micoach.batelli.controller;

public class BatelliMockSensorReading {

	private short distance;
	private short heartRate;
	private short speed;
	private short strideRate;

	public short getDistance() {
		return distance;
	}

	public void setDistance(short distance) {
		this.distance = distance;
	}

	public short getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(short heartRate) {
		this.heartRate = heartRate;
	}

	public short getSpeed() {
		return speed;
	}

	public void setSpeed(short speed) {
		this.speed = speed;
	}

	public short getStrideRate() {
		return strideRate;
	}

	public void setStrideRate(short strideRate) {
		this.strideRate = strideRate;
	}

}
