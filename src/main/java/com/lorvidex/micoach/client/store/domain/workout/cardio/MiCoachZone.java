/*
 * Immutable value holding one zone's four boundaries. Nothing checks that a lower boundary is
 * below its upper one, or that the values are positive.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

/**
 * One of the user's training zones: its heart-rate range in bpm and its speed range in
 * thousandths of a metre per second.
 */
public class MiCoachZone {

    private final int lowerBpmBoundary;
    private final int upperBpmBoundary;
    /**
     * Speeds are in mm/s: 2500 means 2.5 m/s, which is 9 km/h or a pace of 6:40 per kilometre, and
     * the slow boundary is the smaller number of the two.
     */
    private final int slowSpeedBoundary;
    private final int fastSpeedBoundary;

    /**
     * Creates a zone.
     *
     * @param lowerBpmBoundary the lowest heart rate
     * @param upperBpmBoundary the highest heart rate
     * @param slowSpeedBoundary the slowest speed, in mm/s
     * @param fastSpeedBoundary the fastest speed, in mm/s
     */
    public MiCoachZone(int lowerBpmBoundary, int upperBpmBoundary, int slowSpeedBoundary, int fastSpeedBoundary) {
        this.lowerBpmBoundary = lowerBpmBoundary;
        this.upperBpmBoundary = upperBpmBoundary;
        this.slowSpeedBoundary = slowSpeedBoundary;
        this.fastSpeedBoundary = fastSpeedBoundary;
    }

    public int getLowerBpmBoundary() {
        return lowerBpmBoundary;
    }

    public int getUpperBpmBoundary() {
        return upperBpmBoundary;
    }

    public int getSlowSpeedBoundary() {
        return slowSpeedBoundary;
    }

    public int getFastSpeedBoundary() {
        return fastSpeedBoundary;
    }
}
