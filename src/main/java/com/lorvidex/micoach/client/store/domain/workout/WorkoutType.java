/*
 * Plain enum with no fields or methods; code tells workout kinds apart by comparing its constants.
 */
package com.lorvidex.micoach.client.store.domain.workout;

/**
 * The kinds of workout: free (no zones), strength and flexibility, the assessment and custom
 * interval workouts.
 */
public enum WorkoutType {
    FREE,
    STRENGTH_AND_FLEX,
    ASSESSMENT_WORKOUT,
    CUSTOM
}
