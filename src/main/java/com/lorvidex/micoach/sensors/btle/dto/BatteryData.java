/*
 * Parcels one int, a sensor's battery level in percent, so it can reach receivedBattery as intent
 * data.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery level of a sensor (Battery Level 0x2A19).
 * 
 */
public class BatteryData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<BatteryData> CREATOR = new Parcelable.Creator<BatteryData>() {

		@Override
		public BatteryData createFromParcel(final Parcel source) {
			// Reads back the single int that writeToParcel writes.
			return new BatteryData(source.readInt());
		}

		@Override
		public BatteryData[] newArray(final int size) {
			return new BatteryData[size];
		}
	};

	/**
	 * the battery level in percent
	 */
	private final int batteryLevel;

	/**
	 * Creates the data.
	 * 
	 * @param batteryLevel
	 *            the battery level in percent
	 */
	public BatteryData(final int batteryLevel) {
		// Stored as given, with no check against the range 0 to 100.
		this.batteryLevel = batteryLevel;
	}

	/**
	 * @return the battery level in percent
	 */
	public int getBatteryLevel() {
		return batteryLevel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Must stay the only field written, or createFromParcel reads a wrong value.
		dest.writeInt(batteryLevel);
	}
}
