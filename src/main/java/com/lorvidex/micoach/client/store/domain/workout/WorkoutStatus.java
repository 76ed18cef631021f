package com.lorvidex.micoach.client.store.domain.workout;

/**
 * Where a completed workout stands.
 */
public enum WorkoutStatus {
    /** Downloaded from the watch and not yet reviewed by the user. */
    DOWNLOADED_FROM_BATELLI,
    /** Downloaded from the watch and shown to the user in its summary. */
    SAVED
}
