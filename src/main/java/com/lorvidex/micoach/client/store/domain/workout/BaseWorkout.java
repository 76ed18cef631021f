/*
 * Abstract Serializable base that holds an immutable name for each workout subtype.
 */
package com.lorvidex.micoach.client.store.domain.workout;

import java.io.Serializable;

/**
 * A workout the user can do: an interval workout or a strength-and-flex workout.
 */
public abstract class BaseWorkout implements Serializable {

    /**
     * Fixed at 1, so stored serialized workouts stay readable only while the class's fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * Creates a workout.
     *
     * @param name the workout's name
     */
    protected BaseWorkout(String name) {
        this.name = name;
    }

    /**
     * Gets the workout's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
