/*
 * Keeps the training plan's remaining workouts by handing reads and writes to a WorkoutListStore
 * created with the name "plan_workouts". The service adds nothing but that name, so the order and
 * form of what is stored are whatever the store keeps; getPlanWorkouts returns what
 * setPlanWorkouts last wrote.
 */
package com.lorvidex.micoach.persistency.plan;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.persistency.workout.WorkoutListStore;

import java.util.List;

/**
 * The workouts of the user's training plan, kept on the device.
 */
@Singleton
public class PlanService {

    private final WorkoutListStore store;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public PlanService(Application application) {
        store = new WorkoutListStore(application, "plan_workouts");
    }

    /**
     * Gets the plan's workouts still to do.
     *
     * @return the workouts, next first; empty when the user has no plan
     */
    public List<BaseWorkout> getPlanWorkouts() {
        return store.read();
    }

    /**
     * Replaces the plan's workouts.
     *
     * @param workouts the workouts still to do, next first
     */
    public void setPlanWorkouts(List<BaseWorkout> workouts) {
        store.write(workouts);
    }
}
