/*
 * Parcels one float, the current speed in miles per hour, so receivedStride gets it as intent
 * data.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Running speed a sensor measured (RSC Measurement 0x2A53).
 * 
 */
public class StrideData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<StrideData> CREATOR = new Parcelable.Creator<StrideData>() {

		@Override
		public StrideData createFromParcel(final Parcel source) {
			// Read as a float because writeToParcel writes a float.
			return new StrideData(source.readFloat());
		}

		@Override
		public StrideData[] newArray(final int size) {
			return new StrideData[size];
		}
	};

	/**
	 * the current speed in miles per hour
	 */
	private final float currentSpeed;

	/**
	 * Creates the data.
	 * 
	 * @param currentSpeed
	 *            the current speed in miles per hour
	 */
	public StrideData(final float currentSpeed) {
		// Stored as given, with no unit conversion here.
		this.currentSpeed = currentSpeed;
	}

	/**
	 * @return the current speed in miles per hour
	 */
	public float getCurrentSpeed() {
		return currentSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The only field written; keep it in step with createFromParcel.
		dest.writeFloat(currentSpeed);
	}
}
