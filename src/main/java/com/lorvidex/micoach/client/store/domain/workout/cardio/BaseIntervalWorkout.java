/*
 * Immutable interval workout: the name goes to BaseWorkout, and the interval definition and
 * assessment flag are fixed at construction. The definition is kept by reference, not copied.
 * IntervalDefinition is itself read-only with immutable intervals, so the workout's intervals
 * cannot change after creation.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

/**
 * A cardio workout made of intervals in the training zones; the assessment is one.
 */
public class BaseIntervalWorkout extends BaseWorkout {

    private static final long serialVersionUID = 1L;

    private final IntervalDefinition intervalDefinition;
    private final boolean assessment;

    /**
     * Creates an interval workout.
     *
     * @param name the workout's name
     * @param intervalDefinition its intervals
     * @param assessment true for the assessment workout
     */
    public BaseIntervalWorkout(String name, IntervalDefinition intervalDefinition, boolean assessment) {
        super(name);
        this.intervalDefinition = intervalDefinition;
        this.assessment = assessment;
    }

    public IntervalDefinition getIntervalDefinition() {
        return intervalDefinition;
    }

    public boolean getIsAssessment() {
        return assessment;
    }
}
