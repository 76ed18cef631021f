/*
 * Plain enum; reordering or inserting constants would shift the stored ordinals of existing
 * settings.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

/**
 * The kinds of activity a workout can be. The order is kept: the ordinal is stored.
 */
public enum ActivityTypeId {
    RUN,
    STRENGTH_AND_FLEXIBILITY,
    CYCLE,
    NORDIC_SKIING,
    OTHER
}
