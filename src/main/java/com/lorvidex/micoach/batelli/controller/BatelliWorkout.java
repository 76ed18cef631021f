/*
 * Wraps a single workout id string and makes it Parcelable. writeToParcel writes the id and
 * CREATOR rebuilds the workout from it, so the two must stay in step.
 */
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
            // Reads back the one string that writeToParcel wrote. Any new field must be written
            // and read in the same order in both places.
            return new BatelliWorkout(source.readString());
        }

        @Override
        public BatelliWorkout[] newArray(final int size) {
            // The entries of the new array start as null.
            return new BatelliWorkout[size];
        }
    };

    private final String workoutId;

    /**
     * Creates the workout.
     *
     * @param workoutId the id of the workout it stands for, as the watch's workout list keeps it
     */
    public BatelliWorkout(final String workoutId) {
        this.workoutId = workoutId;
    }

    /**
     * @return the id of the workout it stands for
     */
    public String getWorkoutId() {
        return workoutId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(workoutId);
    }
}
