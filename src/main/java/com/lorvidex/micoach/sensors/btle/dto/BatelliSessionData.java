package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a session download from the watch.
 * 
 */
public class BatelliSessionData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<BatelliSessionData> CREATOR = new Parcelable.Creator<BatelliSessionData>() {

		@Override
		public BatelliSessionData createFromParcel(final Parcel source) {
			return new BatelliSessionData(source.readInt());
		}

		@Override
		public BatelliSessionData[] newArray(final int size) {
			return new BatelliSessionData[size];
		}
	};

	/**
	 * the number of sessions downloaded
	 */
	private final int numberOfSessions;

	/**
	 * Creates the data.
	 * 
	 * @param numberOfSessions
	 *            the number of sessions downloaded
	 */
	public BatelliSessionData(final int numberOfSessions) {
		this.numberOfSessions = numberOfSessions;
	}

	/**
	 * @return the number of sessions downloaded
	 */
	public int getNumberOfSessions() {
		return numberOfSessions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(numberOfSessions);
	}
}
