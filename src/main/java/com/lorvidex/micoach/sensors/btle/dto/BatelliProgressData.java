/*
 * Carries one float, the fraction of a watch download or firmware update that is done, through a
 * parcel so it can travel as an intent extra.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a watch's session download or firmware update.
 * 
 */
public class BatelliProgressData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<BatelliProgressData> CREATOR = new Parcelable.Creator<BatelliProgressData>() {

		@Override
		public BatelliProgressData createFromParcel(final Parcel source) {
			// Reads the single float that writeToParcel writes; both sides must keep this
			// one-field layout.
			return new BatelliProgressData(source.readFloat());
		}

		@Override
		public BatelliProgressData[] newArray(final int size) {
			return new BatelliProgressData[size];
		}
	};

	/**
	 * the part done, from 0 to 1
	 */
	private final float progress;

	/**
	 * Creates the data.
	 * 
	 * @param progress
	 *            the part done, from 0 to 1
	 */
	public BatelliProgressData(final float progress) {
		// Stored as given; nothing here keeps it within 0 to 1.
		this.progress = progress;
	}

	/**
	 * @return the part done, from 0 to 1
	 */
	public float getProgress() {
		return progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeFloat(progress);
	}
}
