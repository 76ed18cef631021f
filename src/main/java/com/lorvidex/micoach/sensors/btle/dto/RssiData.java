/*
 * Parcels a single signal strength in dBm. Unlike the other data classes it is mutable: it is
 * built empty and filled through setRssiLevel.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signal strength at which a sensor was received.
 * 
 */
public class RssiData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<RssiData> CREATOR = new Parcelable.Creator<RssiData>() {

		@Override
		public RssiData createFromParcel(final Parcel source) {
			// The level is 0 until the parceled value is set on the next line.
			RssiData data = new RssiData();
			data.setRssiLevel(source.readInt());
			return data;
		}

		@Override
		public RssiData[] newArray(final int size) {
			return new RssiData[size];
		}
	};

	/**
	 * Signal strength in dBm.
	 */
	private int rssiLevel;

	/**
	 * @return the signal strength in dBm
	 */
	public int getRssiLevel() {
		return rssiLevel;
	}

	/**
	 * @param rssiLevel
	 *            the signal strength in dBm
	 */
	public void setRssiLevel(final int rssiLevel) {
		this.rssiLevel = rssiLevel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes the one int that the creator reads back.
		dest.writeInt(rssiLevel);
	}
}
