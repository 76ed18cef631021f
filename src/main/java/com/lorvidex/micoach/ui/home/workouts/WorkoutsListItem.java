/*
 * Holds one entry of the more-workouts list, either a workout or a text heading, and the
 * constructor used decides which one it is.
 */
package com.lorvidex.micoach.ui.home.workouts;

import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

/**
 * One entry of the more-workouts list: a workout or a heading.
 */
public class WorkoutsListItem {

    /**
     * Each constructor sets only one of these two fields and leaves the other null, so a caller
     * tells a heading from a workout by which getter returns non-null.
     */
    private final BaseWorkout workout;
    private final String heading;

    /**
     * Creates a workout entry.
     *
     * @param workout the workout
     */
    public WorkoutsListItem(BaseWorkout workout) {
        this.workout = workout;
        this.heading = null;
    }

    /**
     * Creates a heading.
     *
     * @param heading the heading's text
     */
    public WorkoutsListItem(String heading) {
        this.workout = null;
        this.heading = heading;
    }

    /**
     * Gets the workout.
     *
     * @return the workout, null for a heading
     */
    public BaseWorkout getWorkout() {
        return workout;
    }

    /**
     * Gets the heading's text.
     *
     * @return the text, null for a workout
     */
    public String getHeading() {
        return heading;
    }
}
