/*
 * Flattens the sensor readings of the downloaded watch sessions into a two-level array that can be
 * parceled and rebuilt. The public constructor pulls each session's readings. The parcel holds a
 * session count, then for each session a reading count followed by four ints per reading.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvidex.micoach.batelli.controller.BatelliSensorReadings;
import com.lorvidex.micoach.batelli.controller.BatelliSession;

/**
 * Result of a session download from the watch: the readings of each session downloaded.
 * 
 */
public class BatelliSessionData implements Parcelable {

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<BatelliSessionData> CREATOR = new Parcelable.Creator<BatelliSessionData>() {

		@Override
		public BatelliSessionData createFromParcel(final Parcel source) {
			// Each size is read before the array it sizes, mirroring writeToParcel; e.g. 2
			// sessions of 3 and 0 readings take 1 + (1 + 12) + 1 = 15 ints.
			BatelliSensorReadings[][] sessionReadings = new BatelliSensorReadings[source.readInt()][];
			for (int session = 0; session < sessionReadings.length; session++) {
				sessionReadings[session] = new BatelliSensorReadings[source.readInt()];
				for (int reading = 0; reading < sessionReadings[session].length; reading++) {
					// Passes the four ints in the order writeToParcel wrote them: heart rate,
					// speed, distance, stride rate.
					sessionReadings[session][reading] = new BatelliSensorReadings(source.readInt(), source.readInt(),
							source.readInt(), source.readInt());
				}
			}
			return new BatelliSessionData(sessionReadings);
		}

		@Override
		public BatelliSessionData[] newArray(final int size) {
			return new BatelliSessionData[size];
		}
	};

	/**
	 * the readings of each session downloaded
	 */
	private final BatelliSensorReadings[][] sessionReadings;

	/**
	 * Creates the data.
	 * 
	 * @param sessions
	 *            the sessions downloaded
	 */
	public BatelliSessionData(final BatelliSession[] sessions) {
		// Delegates to the private constructor with an outer array of one slot per session, then
		// fills each slot with the readings array that session returns.
		this(new BatelliSensorReadings[sessions.length][]);
		for (int session = 0; session < sessions.length; session++) {
			sessionReadings[session] = sessions[session].getSensorReadings();
		}
	}

	/**
	 * Creates the data.
	 * 
	 * @param sessionReadings
	 *            the readings of each session downloaded
	 */
	private BatelliSessionData(final BatelliSensorReadings[][] sessionReadings) {
		this.sessionReadings = sessionReadings;
	}

	/**
	 * @return the number of sessions downloaded
	 */
	public int getNumberOfSessions() {
		return sessionReadings.length;
	}

	/**
	 * @param session
	 *            index of a session, from 0
	 * @return its readings, in order
	 */
	public BatelliSensorReadings[] getSessionReadings(final int session) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to getNumberOfSessions() -
		// 1.
		return sessionReadings[session];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The counts go first so createFromParcel can size its arrays before reading the readings.
		dest.writeInt(sessionReadings.length);
		for (BatelliSensorReadings[] readings : sessionReadings) {
			dest.writeInt(readings.length);
			for (BatelliSensorReadings reading : readings) {
				dest.writeInt(reading.getHeartRate());
				dest.writeInt(reading.getSpeed());
				dest.writeInt(reading.getDistance());
				dest.writeInt(reading.getStrideRate());
			}
		}
	}
}
