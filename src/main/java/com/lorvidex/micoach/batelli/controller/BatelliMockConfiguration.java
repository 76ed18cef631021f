/*
 * Plain holder for mock device settings, used only for testing:
 * BatelliController.mockSetConfiguration passes an instance unchanged to native code. It groups
 * device info, a passcode, battery and uptime values, a user id, a calibration char array and an
 * array of mock session records, each of which holds mock sensor readings. Fields keep Java
 * defaults (zero or null) until set, and no setter checks its value.
 */
package com.lorvidex.micoach.batelli.controller;

public class BatelliMockConfiguration {
	private BatelliDeviceInfo deviceInfo;
	private long passcode;
	private char[] mockCalibrationFile;
	private short batteryLevel;
	private long lowBatteryOccurance;
	private long upTime;
	private long userId;
	/**
	 * The arrays here are stored and returned as the same reference, so edits the caller makes
	 * after setting them show through the getter.
	 */
	private BatelliMockSessionRecord[] mockSessionRecords;

	public BatelliDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(BatelliDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public long getPasscode() {
		return passcode;
	}

	public void setPasscode(long passcode) {
		this.passcode = passcode;
	}

	public char[] getMockCalibrationFile() {
		return mockCalibrationFile;
	}

	public void setMockCalibrationFile(char[] mockCalibrationFile) {
		this.mockCalibrationFile = mockCalibrationFile;
	}

	public short getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(short batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public long getLowBatteryOccurance() {
		return lowBatteryOccurance;
	}

	public void setLowBatteryOccurance(long lowBatteryOccurance) {
		this.lowBatteryOccurance = lowBatteryOccurance;
	}

	public long getUpTime() {
		return upTime;
	}

	public void setUpTime(long upTime) {
		this.upTime = upTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public BatelliMockSessionRecord[] getMockSessionRecords() {
		return mockSessionRecords;
	}

	public void setMockSessionRecords(BatelliMockSessionRecord[] mockSessionRecords) {
		this.mockSessionRecords = mockSessionRecords;
	}
}
