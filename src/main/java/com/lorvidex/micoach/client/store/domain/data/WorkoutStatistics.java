/*
 * Static helpers. Each converts the mile distance to km when metric is true, then divides distance
 * by time for speed, or time by distance for pace.
 */
package com.lorvidex.micoach.client.store.domain.data;

/**
 * Average speed and pace over a total time and distance.
 */
public final class WorkoutStatistics {

    private static final float KM_PER_MILE = 1.609344f;
    private static final float SECONDS_PER_HOUR = 3600f;
    private static final float SECONDS_PER_MINUTE = 60f;

    private WorkoutStatistics() {
    }

    /**
     * Gets the average speed.
     *
     * @param metric true for km/h, false for mph
     * @param time the total time in seconds
     * @param distanceMiles the total distance in miles
     * @return the speed in km/h or mph, 0 for no time
     */
    public static float getTotalAvgSpeed(boolean metric, long time, float distanceMiles) {
        // Example: 5 miles in 3000 s with metric true gives 8.04672 km × 3600 / 3000 ≈ 9.66 km/h.
        // A time of 0 or less gives 0 instead of dividing.
        return time > 0 ? toUnit(metric, distanceMiles) * SECONDS_PER_HOUR / time : 0;
    }

    /**
     * Gets the average pace.
     *
     * @param metric true for minutes per km, false for minutes per mile
     * @param time the total time in seconds
     * @param distanceMiles the total distance in miles
     * @return the pace in decimal minutes per unit, 0 for no distance
     */
    public static float getTotalAvgPace(boolean metric, long time, float distanceMiles) {
        float distance = toUnit(metric, distanceMiles);
        // For the same workout, 3000 / 60 = 50 min over 8.04672 km ≈ 6.21 min/km, which is about 6
        // min 13 s. A distance of 0 or less gives 0.
        return distance > 0 ? time / SECONDS_PER_MINUTE / distance : 0;
    }

    private static float toUnit(boolean metric, float distanceMiles) {
        return metric ? distanceMiles * KM_PER_MILE : distanceMiles;
    }
}
