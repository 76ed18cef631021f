/*
 * Joins the plan's workouts and the stored custom workouts into one new list, with the plan
 * workouts first.
 */
package com.lorvidex.micoach.sensor.batelli.fragments;

import com.google.inject.Inject;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the workouts that can go on the watch: those of the user's plan, then the custom ones.
 */
public class BatelliWorkoutProvider {

    @Inject
    private PlanService planService;

    @Inject
    private CustomWorkoutListService customWorkoutListService;

    /**
     * @return the plan's workouts still to do, then the custom workouts
     */
    public List<BaseWorkout> getWorkouts() {
        // Copying first keeps addAll from changing the list the plan service returned.
        List<BaseWorkout> workouts = new ArrayList<BaseWorkout>(planService.getPlanWorkouts());
        // There is no duplicate check: a workout found in both sources appears twice.
        workouts.addAll(customWorkoutListService.getCustomWorkouts());
        return workouts;
    }
}
