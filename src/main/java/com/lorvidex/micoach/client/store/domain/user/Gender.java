/*
 * Maps each gender to its stored integer, and back through fromValue.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * The user's gender, with the value the profile stores.
 */
public enum Gender {
    MALE(1),
    FEMALE(2);

    private final int value;

    Gender(int value) {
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

    /**
     * Gets the gender for a stored value.
     *
     * @param value the value
     * @return the gender, or null for an unknown value
     */
    public static Gender fromValue(int value) {
        // Linear scan of values(). Any stored number other than 1 or 2, such as 0, returns null,
        // so callers must handle null.
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
