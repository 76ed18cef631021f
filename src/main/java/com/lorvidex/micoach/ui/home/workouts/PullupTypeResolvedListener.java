package com.lorvidex.micoach.ui.home.workouts;

/**
 * Hears which list the more-workouts pull-up shows once its workouts are known.
 */
public interface PullupTypeResolvedListener {

    /**
     * Called when the list is made.
     *
     * @param type the list made: {@link WorkoutAdapterType#ALL} when there is no training plan to
     *            head the list
     */
    void onPullupTypeResolved(WorkoutAdapterType type);
}
