/*
 * Per-activity settings, kept in a map keyed by each ActivityType's id.
 */
package com.lorvidex.micoach.client.store.domain.user;

import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings that apply per activity type, such as pace or speed display.
 */
public class GlobalSettings {

    /**
     * The map keeps insertion order, so getActivityTypes lists types in the order they were first
     * added. Adding an id again replaces the entry but keeps its place.
     */
    private final Map<Integer, ActivityType> activityTypes = new LinkedHashMap<Integer, ActivityType>();

    /**
     * Adds an activity type's settings.
     *
     * @param activityType the activity type
     */
    public void addActivityType(ActivityType activityType) {
        activityTypes.put(activityType.getId(), activityType);
    }

    /**
     * Gets an activity type's settings.
     *
     * @param id the activity type's id
     * @return its settings, or null for an unknown id
     */
    public ActivityType getActivityTypeByID(int id) {
        return activityTypes.get(id);
    }

    /**
     * @return the activity types' settings
     */
    public Iterable<ActivityType> getActivityTypes() {
        // Returns a live view of the map's values, so types added later appear in it.
        return activityTypes.values();
    }
}
