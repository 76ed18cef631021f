/*
 * Keeps the ordered list of workout ids on the watch as one JSON array string in private shared
 * preferences. Every call reads the whole list, changes a copy and writes it all back, so there is
 * no cached state to keep in step, and each change is checked against the slot limit. Order in the
 * array is slot order, and removing an id shifts the later ones up a slot.
 */
package com.lorvidex.micoach.persistency.batelli;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The workouts on the FIT SMART watch, by id, in their slot order: at most {@link #MAX_WORKOUTS}.
 * Kept in shared preferences; the sync uploads them in this order.
 */
@Singleton
public class BatelliWorkoutsService {

    /** Number of workout slots on the watch. */
    public static final int MAX_WORKOUTS = 15;

    /** Shared preferences file of the list. */
    public static final String PREFERENCES_NAME = "batelli_workouts";

    private static final String KEY_WORKOUTS = "workouts";

    private final SharedPreferences preferences;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public BatelliWorkoutsService(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the ids of the workouts on the watch, in slot order
     */
    public List<String> listWorkouts() {
        List<String> workouts = new ArrayList<String>();
        try {
            // When nothing has been stored yet the "[]" default parses to an empty list rather
            // than failing.
            JSONArray stored = new JSONArray(preferences.getString(KEY_WORKOUTS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                workouts.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // A stored value that isn't a JSON array of strings turns into an unchecked exception,
            // so callers see no checked failure to handle.
            throw new IllegalStateException("The watch's workout list can't be read", e);
        }
        return workouts;
    }

    /**
     * Puts a workout in the next free slot.
     *
     * @param workoutId the workout's id
     * @return false when every slot is taken or the workout is there already
     */
    public boolean addWorkout(String workoutId) {
        List<String> workouts = listWorkouts();
        // The full check and the duplicate check both return false without writing, so a caller
        // can't tell which one refused; with 15 ids stored any new id is refused.
        if (workouts.size() >= MAX_WORKOUTS || workouts.contains(workoutId)) {
            return false;
        }
        workouts.add(workoutId);
        saveWorkouts(workouts);
        return true;
    }

    /**
     * Takes a workout off the watch; the ones after it move up a slot.
     *
     * @param workoutId the workout's id
     */
    public void removeWorkout(String workoutId) {
        List<String> workouts = listWorkouts();
        // remove(Object) drops only the first matching id; an id not in the list leaves it
        // unchanged, and it is still written back.
        workouts.remove(workoutId);
        saveWorkouts(workouts);
    }

    /**
     * Stores the list, for example in a new order.
     *
     * @param workoutIds the ids of the workouts, in slot order, at most {@link #MAX_WORKOUTS}
     */
    public void saveWorkouts(List<String> workoutIds) {
        // Every write goes through this check, including addWorkout's, so more than 15 ids can
        // never be stored from this class.
        if (workoutIds.size() > MAX_WORKOUTS) {
            throw new IllegalArgumentException("The watch has " + MAX_WORKOUTS + " workout slots");
        }
        // new JSONArray(Collection) keeps the list order, which is what fixes each workout's slot.
        preferences.edit().putString(KEY_WORKOUTS, new JSONArray(workoutIds).toString()).apply();
    }
}
