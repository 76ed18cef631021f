/*
 * Holds one fixed five-interval definition and returns that same object on every call; the private
 * constructor keeps the class from being instantiated.
 */
package com.lorvidex.micoach.sensor.batelli.fragments;

import com.lorvidex.micoach.client.store.domain.workout.cardio.Interval;
import com.lorvidex.micoach.client.store.domain.workout.cardio.IntervalDefinition;

import java.util.Arrays;

/**
 * Gives the intervals of the assessment workout, which finds the user's zones: a warm-up, then
 * one stage in each zone from green to red, then a cool-down.
 */
public final class AssessmentIntervalFactory {

    /**
     * These are the zone numbers passed to each Interval. The second value is the interval's
     * length in seconds: 300 + 180 + 180 + 120 + 300 = 1080 s, the 18 minutes the getter states.
     */
    private static final int BLUE = 1;
    private static final int GREEN = 2;
    private static final int YELLOW = 3;
    private static final int RED = 4;

    /** The definition never changes, so one instance serves every caller. */
    private static final IntervalDefinition ASSESSMENT_INTERVALS = new IntervalDefinition(Arrays.asList(
            new Interval(BLUE, 300), new Interval(GREEN, 180), new Interval(YELLOW, 180), new Interval(RED, 120),
            new Interval(BLUE, 300)));

    private AssessmentIntervalFactory() {
    }

    /**
     * Gets the assessment's intervals.
     *
     * @return the intervals, 18 minutes in all
     */
    public static IntervalDefinition createAssessmentIntervals() {
        // Every caller gets the same instance, so they all share the list it holds.
        return ASSESSMENT_INTERVALS;
    }
}
