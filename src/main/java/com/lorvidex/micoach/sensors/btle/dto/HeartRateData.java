/*
 * Parcels a single int, a heart rate in beats per minute, so it can reach receivedHeartRate as
 * intent data.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Heart rate a sensor measured (Heart Rate Measurement 0x2A37).
 * 
 */
public class HeartRateData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<HeartRateData> CREATOR = new Parcelable.Creator<HeartRateData>() {

		@Override
		public HeartRateData createFromParcel(final Parcel source) {
			// Reads the one int that writeToParcel writes.
			return new HeartRateData(source.readInt());
		}

		@Override
		public HeartRateData[] newArray(final int size) {
			return new HeartRateData[size];
		}
	};

	/**
	 * the heart rate in beats per minute
	 */
	private final int heartRate;

	/**
	 * Creates the data.
	 * 
	 * @param heartRate
	 *            the heart rate in beats per minute
	 */
	public HeartRateData(final int heartRate) {
		// Stored unchecked, so zero or negative values pass through.
		this.heartRate = heartRate;
	}

	/**
	 * @return the heart rate in beats per minute
	 */
	public int getHeartRate() {
		return heartRate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Same single-int layout that createFromParcel reads.
		dest.writeInt(heartRate);
	}
}
