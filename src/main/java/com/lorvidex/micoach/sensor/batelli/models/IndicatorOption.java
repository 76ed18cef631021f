/*
 * Wraps a label so an ArrayAdapter can show it, since the adapter displays each item's toString.
 */
package com.lorvidex.micoach.sensor.batelli.models;

/**
 * One entry of the metric list that a slot of a watch screen is picked from.
 */
public class IndicatorOption {

    private final String label;

    /**
     * Creates an entry.
     *
     * @param label the text the list shows
     */
    public IndicatorOption(String label) {
        this.label = label;
    }

    /**
     * @return the text the list shows
     */
    @Override
    public String toString() {
        return label;
    }
}
