/*
 * Wraps a single success flag for a watch request so it can be parceled into an intent extra, with
 * the flag sent as an int.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a request to the watch: an upload, a delete, the end of a sync or a firmware update.
 * 
 */
public class BatelliResultData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<BatelliResultData> CREATOR = new Parcelable.Creator<BatelliResultData>() {

		@Override
		public BatelliResultData createFromParcel(final Parcel source) {
			// Any non-zero int reads back as true, which matches the 1 or 0 that writeToParcel
			// writes.
			return new BatelliResultData(source.readInt() != 0);
		}

		@Override
		public BatelliResultData[] newArray(final int size) {
			return new BatelliResultData[size];
		}
	};

	/**
	 * true if the watch did what was asked
	 */
	private final boolean success;

	/**
	 * Creates the data.
	 * 
	 * @param success
	 *            true if the watch did what was asked
	 */
	public BatelliResultData(final boolean success) {
		// Stored as given; the object is immutable once built.
		this.success = success;
	}

	/**
	 * @return true if the watch did what was asked
	 */
	public boolean isSuccess() {
		return success;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Encoded as 1 or 0 for the createFromParcel decoding above.
		dest.writeInt(success ? 1 : 0);
	}
}
