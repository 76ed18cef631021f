/*
 * Carries an error code and a log message through a parcel; the receiver casts the data of
 * SENSOR_NOT_FOUND and SENSOR_ERROR events to this type. The codes start at 100 and are plain
 * ints, and the constructor does not check them, so any int can be stored.
 */
package com.lorvidex.micoach.sensors.btle.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a sensor or the sensor service failed.
 * 
 */
public class ErrorData implements Parcelable {

	/**
	 * Bluetooth is off or unavailable.
	 */
	public static final int BLUETOOTH_DISABLED = 100;

	/**
	 * The sensor could not be reached.
	 */
	public static final int DEVICE_NOT_FOUND = 101;

	/**
	 * The sensor does not offer the service asked for, or the service has no path yet.
	 */
	public static final int SERVICE_NOT_SUPPORTED = 102;

	/**
	 * The watch refused pairing or did not tell its device information.
	 */
	public static final int PAIRING_FAILED = 103;

	/**
	 * Creator from a parcel.
	 */
	public static final Parcelable.Creator<ErrorData> CREATOR = new Parcelable.Creator<ErrorData>() {

		@Override
		public ErrorData createFromParcel(final Parcel source) {
			// Code first and message second, the order writeToParcel uses; a null message comes
			// back as null.
			return new ErrorData(source.readInt(), source.readString());
		}

		@Override
		public ErrorData[] newArray(final int size) {
			return new ErrorData[size];
		}
	};

	/**
	 * Error code.
	 */
	private final int errorCode;

	/**
	 * Message for the log.
	 */
	private final String internalMessage;

	/**
	 * Creates the error.
	 * 
	 * @param errorCode
	 *            one of the codes above
	 * @param internalMessage
	 *            message for the log
	 */
	public ErrorData(final int errorCode, final String internalMessage) {
		this.errorCode = errorCode;
		this.internalMessage = internalMessage;
	}

	/**
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the message for the log
	 */
	public String getInternalMessage() {
		// May be null when the error was built with a null message.
		return internalMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The int must come before the string because createFromParcel reads them in this order.
		dest.writeInt(errorCode);
		dest.writeString(internalMessage);
	}
}
