/*
 * Mutable settings holder for one activity type. The id is fixed at construction, while the speed
 * display can be changed through its setter. The settings screen looks up the run entry by RUN's
 * ordinal. It shows pace when the value equals SPEED_DISPLAY_PACE and speed for anything else.
 */
package com.lorvidex.micoach.client.store.domain.workout.cardio;

/**
 * The settings of one activity type.
 */
public class ActivityType {

    /** Speed display mode: pace. */
    public static final int SPEED_DISPLAY_PACE = 1;

    /** Speed display mode: speed. */
    public static final int SPEED_DISPLAY_SPEED = 2;

    private final int id;
    private int speedDisplay;

    /**
     * Creates an activity type's settings.
     *
     * @param id the id, the ordinal of its {@link ActivityTypeId}
     * @param speedDisplay 1 for pace, 2 for speed
     */
    public ActivityType(int id, int speedDisplay) {
        this.id = id;
        this.speedDisplay = speedDisplay;
    }

    public int getId() {
        return id;
    }

    public int getSpeedDisplay() {
        return speedDisplay;
    }

    public void setSpeedDisplay(int speedDisplay) {
        this.speedDisplay = speedDisplay;
    }
}
