/*
 * Immutable holder of a single colour id, fixed at construction; nothing here checks that the id
 * is one of the documented colours.
 */
package com.lorvidex.micoach.client.store.domain.workout.sf;

import java.io.Serializable;

/**
 * One component of a strength-and-flex workout, known by its colour.
 */
public class TrainingComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int colorId;

    /**
     * Creates a component.
     *
     * @param colorId the colour: 5 blue, 1 green, 4 red, 2 yellow
     */
    public TrainingComponent(int colorId) {
        this.colorId = colorId;
    }

    public int getColorId() {
        return colorId;
    }
}
