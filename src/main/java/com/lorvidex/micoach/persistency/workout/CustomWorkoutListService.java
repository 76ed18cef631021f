/*
 * Keeps the user's custom workouts as one ordered list on the device, passing every read and write
 * to a WorkoutListStore on the "custom_workouts" preferences file. A write replaces the whole
 * list.
 */
package com.lorvidex.micoach.persistency.workout;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

import java.util.List;

/**
 * The user's custom (single) workouts, kept on the device.
 */
@Singleton
public class CustomWorkoutListService {

    private final WorkoutListStore store;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public CustomWorkoutListService(Application application) {
        // Every instance uses this same file name, and the singleton scope gives one store per
        // injector.
        store = new WorkoutListStore(application, "custom_workouts");
    }

    /**
     * Gets the custom workouts.
     *
     * @return the workouts, in the user's order
     */
    public List<BaseWorkout> getCustomWorkouts() {
        // Returns a new list on each call. It is empty when nothing was saved or the saved data
        // can't be read.
        return store.read();
    }

    /**
     * Replaces the custom workouts.
     *
     * @param workouts the workouts, in the user's order
     */
    public void setCustomWorkouts(List<BaseWorkout> workouts) {
        store.write(workouts);
    }
}
