/*
 * Turns the available workouts into name ids, and reads and changes the watch's slot list through
 * BatelliWorkoutsService. After each accepted change it calls setWorkoutListChanged, so the new
 * list is marked for upload. When an add is refused, it shows a short toast on the given context
 * instead.
 */
package com.lorvidex.micoach.sensor.batelli.fragments;

import android.content.Context;
import android.widget.Toast;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the list of workouts on the watch. A workout's id is its name. Each change is saved and
 * noted as waiting to be uploaded.
 */
public class BatelliWorkoutsController {

    private final Context context;
    private final BatelliWorkoutsService batelliWorkoutsService;
    private final BatelliWorkoutProvider workoutProvider;
    private final BatelliSharedPreferencesHelper preferencesHelper;

    /**
     * Creates the controller.
     *
     * @param context the screen, which tells the user when the watch is full
     * @param batelliWorkoutsService the workouts on the watch
     * @param workoutProvider the workouts that can go on the watch
     * @param preferencesHelper the watch's sync state
     */
    public BatelliWorkoutsController(Context context, BatelliWorkoutsService batelliWorkoutsService,
            BatelliWorkoutProvider workoutProvider, BatelliSharedPreferencesHelper preferencesHelper) {
        this.context = context;
        this.batelliWorkoutsService = batelliWorkoutsService;
        this.workoutProvider = workoutProvider;
        this.preferencesHelper = preferencesHelper;
    }

    /**
     * @return the ids of the workouts that can go on the watch
     */
    public List<String> getWorkouts() {
        // Built anew on each call, in the provider's order; two workouts with the same name give
        // two equal ids.
        List<String> workoutIds = new ArrayList<String>();
        for (BaseWorkout workout : workoutProvider.getWorkouts()) {
            workoutIds.add(workout.getName());
        }
        return workoutIds;
    }

    /**
     * @return the ids of the workouts on the watch, in slot order
     */
    public List<String> getWatchWorkouts() {
        // Returned as the service gives it; TabsFragment uses each id's index in this list as its
        // slot.
        return batelliWorkoutsService.listWorkouts();
    }

    /**
     * Puts a workout on the watch, in its next free slot.
     *
     * @param workoutId the workout's id
     */
    public void addWorkout(String workoutId) {
        // A false result leaves the change unflagged and shows the watch-full message instead.
        if (batelliWorkoutsService.addWorkout(workoutId)) {
            preferencesHelper.setWorkoutListChanged();
        } else {
            // Toast.makeText needs a thread with a Looper, so call this from the main thread.
            Toast.makeText(context, R.string.workouts_watch_full, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a workout off the watch.
     *
     * @param workoutId the workout's id
     */
    public void removeWorkout(String workoutId) {
        batelliWorkoutsService.removeWorkout(workoutId);
        // Flagged whatever the removal did, since no result from the service is checked.
        preferencesHelper.setWorkoutListChanged();
    }
}
