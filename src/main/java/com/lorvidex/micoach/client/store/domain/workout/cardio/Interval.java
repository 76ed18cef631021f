/*
 * Immutable value of one zone id and one duration in seconds; IntervalDefinition sums the
 * durations to get the workout's length. Nothing here checks the zone id's range or that the
 * duration is positive, so a negative value would shorten that total.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

import java.io.Serializable;

/**
 * One interval of an interval workout: a time spent in one training zone.
 */
public class Interval implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int zoneColorId;
    private final int duration;

    /**
     * Creates an interval.
     *
     * @param zoneColorId the zone: 1 blue, 2 green, 3 yellow, 4 red
     * @param duration the length in seconds
     */
    public Interval(int zoneColorId, int duration) {
        this.zoneColorId = zoneColorId;
        this.duration = duration;
    }

    public int getZoneColorId() {
        return zoneColorId;
    }

    /**
     * Gets the interval's length.
     *
     * @return the length in seconds
     */
    public int getDuration() {
        return duration;
    }
}
