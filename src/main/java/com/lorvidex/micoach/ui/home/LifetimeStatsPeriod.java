/*
 * Lists the fixed "last N days" periods, each holding its day count, and fromValue maps a count
 * back to its period by a linear search.
 */
package com.lorvidex.micoach.ui.home;

/**
 * The "last N days" periods the home stats can cover; lifetime stats have no period (null). The
 * order is kept: the ordinal goes into fragment arguments.
 */
public enum LifetimeStatsPeriod {

    /** The last week. */
    LATEST(7);

    private final int days;

    LifetimeStatsPeriod(int days) {
        this.days = days;
    }

    /**
     * Gets the period's length.
     *
     * @return the number of days
     */
    public int getDays() {
        return days;
    }

    /**
     * Gets the period of a length.
     *
     * @param days the number of days
     * @return the period, or null when none is that long
     */
    public static LifetimeStatsPeriod fromValue(int days) {
        // fromValue(7) gives LATEST; any other count, including 0 or a negative one, gives null.
        for (LifetimeStatsPeriod period : values()) {
            if (period.days == days) {
                return period;
            }
        }
        return null;
    }
}
