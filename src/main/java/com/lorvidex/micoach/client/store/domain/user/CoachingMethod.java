/*
 * Two coaching methods, each with the integer the settings store.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * How the user is coached during a workout: by heart rate or by pace. The value is what the local
 * settings store.
 */
public enum CoachingMethod {
    /**
     * The values are 1 and 2, not the ordinals; there is no lookup from value here.
     */
    HR(1),
    PACE(2);

    private final int value;

    CoachingMethod(int value) {
        this.value = value;
    }

    /**
     * Gets the stored value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }
}
