/*
 * Computes one StatsFragmentData per request. It scans every workout that CompletedWorkoutService
 * lists and sums those of the requested activity type whose timestamp falls in the period. Nothing
 * is cached, so each call reads the full list again.
 */
package com.lorvidex.micoach.ui.home.stats.binding;

import com.google.inject.Inject;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.ui.home.LifetimeStatsPeriod;

/**
 * Adds up the stored completed workouts for the home stats.
 */
public class StatsFragmentDataSource {

    /**
     * A day in milliseconds, as a long so the period arithmetic is done in long; 25 days already
     * exceed the int range.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final CompletedWorkoutService completedWorkoutService;

    /**
     * Creates the data source.
     *
     * @param completedWorkoutService the completed workouts
     */
    @Inject
    public StatsFragmentDataSource(CompletedWorkoutService completedWorkoutService) {
        this.completedWorkoutService = completedWorkoutService;
    }

    /**
     * Adds up the workouts of an activity type done in a period.
     *
     * @param period the last days to cover, null for lifetime
     * @param activityTypeId the activity type
     * @return the totals, or null when there is no such workout
     */
    public StatsFragmentData getDataForTimePeriod(LifetimeStatsPeriod period, ActivityTypeId activityTypeId) {
        // With no period, Long.MIN_VALUE lets every timestamp pass; for LATEST the cutoff is now
        // minus 7 × 86,400,000 = 604,800,000 ms, so getWorkoutTs is compared as epoch
        // milliseconds.
        long since = period == null ? Long.MIN_VALUE : System.currentTimeMillis() - period.getDays() * DAY_MILLIS;
        int numWorkouts = 0;
        float distance = 0;
        float weight = 0;
        long time = 0;
        long calories = 0;
        for (CompletedWorkout workout : completedWorkoutService.list()) {
            // The cutoff is inclusive, so a workout stamped exactly at since counts.
            if (workout.getActivityTypeId() == activityTypeId && workout.getWorkoutTs() >= since) {
                numWorkouts++;
                distance += workout.getDistance();
                weight += workout.getWeight();
                time += workout.getDuration();
                calories += workout.getCalories();
            }
        }
        // Returns null instead of zero totals, so a caller can tell that there were no workouts
        // apart from workouts that sum to zero.
        return numWorkouts == 0 ? null : new StatsFragmentData(numWorkouts, distance, weight, time, calories);
    }
}
