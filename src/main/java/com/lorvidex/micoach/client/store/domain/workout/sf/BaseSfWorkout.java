/*
 * Immutable strength-and-flex workout: the name goes to BaseWorkout and the components are copied
 * into a read-only list. Changes to the caller's list after construction don't show, and the list
 * from getTrainingComponents cannot be modified.
 */
package com.lorvidex.micoach.client.store.domain.workout.sf;

import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A strength-and-flexibility workout, made of training components.
 */
public class BaseSfWorkout extends BaseWorkout {

    private static final long serialVersionUID = 1L;

    private final List<TrainingComponent> trainingComponents;

    /**
     * Creates a strength-and-flex workout.
     *
     * @param name the workout's name
     * @param trainingComponents its components, in order
     */
    public BaseSfWorkout(String name, List<TrainingComponent> trainingComponents) {
        super(name);
        // A null list throws NullPointerException here; an empty one gives a workout with no
        // components.
        this.trainingComponents = Collections.unmodifiableList(new ArrayList<TrainingComponent>(trainingComponents));
    }

    public List<TrainingComponent> getTrainingComponents() {
        return trainingComponents;
    }
}
