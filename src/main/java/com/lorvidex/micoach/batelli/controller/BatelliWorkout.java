package com.lorvidex.micoach.batelli.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A workout to upload to the Batelli (FIT SMART) watch with {@link BatelliController#uploadWorkout}.
 * Parcelable, so that it goes to the watch through the sensor service's sendData.
 */
public class BatelliWorkout implements Parcelable {

    /**
     * Creator from a parcel.
     */
    public static final Parcelable.Creator<BatelliWorkout> CREATOR = new Parcelable.Creator<BatelliWorkout>() {

        @Override
        public BatelliWorkout createFromParcel(final Parcel source) {
            return new BatelliWorkout();
        }

        @Override
        public BatelliWorkout[] newArray(final int size) {
            return new BatelliWorkout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
