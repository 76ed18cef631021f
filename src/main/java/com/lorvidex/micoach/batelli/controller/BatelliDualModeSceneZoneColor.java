/*
 * Maps each scene color to the integer the watch expects.
 */
package com.lorvidex.micoach.batelli.controller;

/**
 * The colors of the dual mode scenes: the zone colors, and white for plain messages.
 */
public enum BatelliDualModeSceneZoneColor {
    /** White */
    WHITE(0),
    /** Blue zone */
    BLUE(1),
    /** Green zone */
    GREEN(2),
    /** Yellow zone */
    YELLOW(3),
    /** Red zone */
    RED(4);

    /**
     * Equals ordinal() for each constant, but it is set explicitly, so read it through getValue()
     * rather than relying on declaration order.
     */
    private final int value;

    private BatelliDualModeSceneZoneColor(int value) {
        this.value = value;
    }

    /**
     * @return the value the watch takes for the color
     */
    public int getValue() {
        return value;
    }
}
