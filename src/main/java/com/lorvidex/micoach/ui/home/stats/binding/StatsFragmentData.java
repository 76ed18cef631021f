/*
 * An immutable holder for the summed workout count, distance, weight, time and calories of one
 * period and activity type. StatsFragmentDataSource fills it, and callers read it through its
 * getters.
 */
package com.lorvidex.micoach.ui.home.stats.binding;

/**
 * The totals of the workouts of one period and activity type.
 */
public class StatsFragmentData {

    /**
     * At least 1 when StatsFragmentDataSource builds it, since that source returns null instead of
     * empty totals.
     */
    private final int numWorkouts;
    private final float distance;
    private final float weight;
    /**
     * Time and calories are kept as long, the same type the data source sums them in.
     */
    private final long time;
    private final long calories;

    /**
     * Creates the totals.
     *
     * @param numWorkouts the number of workouts
     * @param distance the distance in metres
     * @param weight the weight lifted in grams
     * @param time the time in seconds
     * @param calories the calories in kcal
     */
    public StatsFragmentData(int numWorkouts, float distance, float weight, long time, long calories) {
        this.numWorkouts = numWorkouts;
        this.distance = distance;
        this.weight = weight;
        this.time = time;
        this.calories = calories;
    }

    /**
     * Gets the number of workouts summed.
     */
    public int getNumWorkouts() {
        return numWorkouts;
    }

    /**
     * Gets the total distance.
     *
     * @return the distance in metres
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Gets the total weight lifted.
     *
     * @return the weight in grams
     */
    public float getWeight() {
        return weight;
    }

    /**
     * Gets the total time.
     *
     * @return the time in seconds
     */
    public long getTime() {
        return time;
    }

    /**
     * Gets the total calories in kcal.
     */
    public long getCalories() {
        return calories;
    }
}
