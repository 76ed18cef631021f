/*
 * Immutable ordered list of Interval objects, copied at construction; getWorkoutDuration adds up
 * their lengths.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The intervals of an interval workout, in order.
 */
public class IntervalDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Interval> intervals;

    /**
     * Creates a definition.
     *
     * @param intervals the intervals, in order
     */
    public IntervalDefinition(List<Interval> intervals) {
        // Copying first means later changes to the caller's list don't show here, and the wrapper
        // makes getIntervals read-only; a null list throws NullPointerException.
        this.intervals = Collections.unmodifiableList(new ArrayList<Interval>(intervals));
    }

    public List<Interval> getIntervals() {
        return intervals;
    }

    /**
     * Gets the workout's length, the sum of its intervals.
     *
     * @return the length in seconds
     */
    public int getWorkoutDuration() {
        // An empty list gives 0; intervals of 300, 120 and 300 seconds give 720.
        int duration = 0;
        for (Interval interval : intervals) {
            duration += interval.getDuration();
        }
        return duration;
    }
}
