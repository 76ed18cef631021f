package com.lorvidex.micoach.ui.home.workouts;

/**
 * Which workouts the more-workouts pull-up lists.
 */
public enum WorkoutAdapterType {

    /** The training plan's workouts, then the single workouts under their own heading. */
    TRAINING_PLAN_AND_SINGLE,

    /** All the workouts in one list, with no headings. */
    ALL
}
