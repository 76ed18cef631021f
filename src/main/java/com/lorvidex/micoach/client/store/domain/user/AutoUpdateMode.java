/*
 * Immutable choice between time-based and distance-based updates. Minutes take priority, and both
 * tests use a strict greater-than-zero check.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * How often the voice updates play during a workout: every few minutes, every distance (in the
 * user's distance unit), or never.
 */
public class AutoUpdateMode {

    private final int minutes;
    private final float distance;

    /**
     * Creates a mode. A positive minute count makes it time based, else a positive distance makes
     * it distance based; with neither the updates never play.
     *
     * @param minutes the minutes between updates, 0 for none
     * @param distance the distance between updates, 0 for none
     */
    public AutoUpdateMode(int minutes, float distance) {
        this.minutes = minutes;
        // The distance is dropped when minutes are set. (5, 1.0) plays every 5 minutes with a
        // distance of 0, and (0, 0.5) plays every 0.5 units. (0, 0), or both values negative,
        // makes both tests false.
        this.distance = minutes > 0 ? 0 : distance;
    }

    /**
     * @return true when the updates play every few minutes
     */
    public boolean isTimeBased() {
        return minutes > 0;
    }

    /**
     * @return the minutes between updates
     */
    public int getMinutes() {
        return minutes;
    }

    /**
     * @return true when the updates play every distance
     */
    public boolean isDistanceBased() {
        return distance > 0;
    }

    /**
     * @return the distance between updates, in the user's distance unit
     */
    public float getDistance() {
        return distance;
    }
}
