/*
 * Builds the entry list of the more-workouts screen from two sources, the plan's workouts and the
 * custom workouts, each fetched through a provider when a list is built. generateListItems fills a
 * list the caller owns, in place. It puts one heading entry between the two groups when both are
 * present and the requested type asks for it. It then tells the optional listener which type it
 * actually used, so the listener must be set before the call whose result it should hear.
 */
package com.lorvidex.micoach.ui.home.workouts;

import android.content.Context;

import com.google.inject.Provider;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;

import java.util.List;

/**
 * Makes the more-workouts entries from the training plan's and the single (custom) workouts.
 */
public class WorkoutListFactory {

    /**
     * Both services are obtained with get() on every generateListItems call, not once here, so
     * each build reads from whatever instance the provider returns at that moment.
     */
    private final Provider<PlanService> planServiceProvider;
    private final Provider<CustomWorkoutListService> customWorkoutListServiceProvider;
    /**
     * Null until set, and it may be set back to null; while it is null, resolved types are not
     * reported.
     */
    private PullupTypeResolvedListener pullupTypeResolvedListener;

    /**
     * Creates the factory.
     *
     * @param planServiceProvider gives the training plan's workouts
     * @param customWorkoutListServiceProvider gives the single workouts
     * @param completedWorkoutService the completed workouts (not listed)
     * @param localSettingsService the user's settings
     */
    public WorkoutListFactory(Provider<PlanService> planServiceProvider,
            Provider<CustomWorkoutListService> customWorkoutListServiceProvider,
            CompletedWorkoutService completedWorkoutService, LocalSettingsService localSettingsService) {
        this.planServiceProvider = planServiceProvider;
        this.customWorkoutListServiceProvider = customWorkoutListServiceProvider;
    }

    /**
     * Sets who hears which list was made.
     *
     * @param pullupTypeResolvedListener the listener, or null
     */
    public void setPullupTypeResolvedListener(PullupTypeResolvedListener pullupTypeResolvedListener) {
        this.pullupTypeResolvedListener = pullupTypeResolvedListener;
    }

    /**
     * Replaces the entries of a list with the workouts: the plan's first, then the single ones, under
     * a heading for {@link WorkoutAdapterType#TRAINING_PLAN_AND_SINGLE}. Without a plan that type
     * is made as {@link WorkoutAdapterType#ALL}.
     *
     * @param context the context, for the heading's text
     * @param listItems the list to fill; its entries are replaced
     * @param type the list asked for
     */
    public void generateListItems(Context context, List<WorkoutsListItem> listItems, WorkoutAdapterType type) {
        List<BaseWorkout> planWorkouts = planServiceProvider.get().getPlanWorkouts();
        List<BaseWorkout> singleWorkouts = customWorkoutListServiceProvider.get().getCustomWorkouts();
        // An empty plan forces ALL whatever type was asked for, which also rules out the heading
        // below; with a non-empty plan the requested type is kept unchanged.
        WorkoutAdapterType resolvedType = planWorkouts.isEmpty() ? WorkoutAdapterType.ALL : type;

        // Both sources are read before clearing, so a service that throws leaves the caller's list
        // untouched.
        listItems.clear();
        for (BaseWorkout workout : planWorkouts) {
            listItems.add(new WorkoutsListItem(workout));
        }
        // Example: 2 plan and 3 single workouts with TRAINING_PLAN_AND_SINGLE give 6 entries with
        // the heading third; with no plan workouts the type is ALL and only the 3 workouts appear;
        // with no single workouts no heading is added.
        if (resolvedType == WorkoutAdapterType.TRAINING_PLAN_AND_SINGLE && !singleWorkouts.isEmpty()) {
            listItems.add(new WorkoutsListItem(context.getString(R.string.home_more_single_workouts)));
        }
        for (BaseWorkout workout : singleWorkouts) {
            listItems.add(new WorkoutsListItem(workout));
        }

        // Called even when both sources are empty; the list is then empty and ALL is reported.
        if (pullupTypeResolvedListener != null) {
            pullupTypeResolvedListener.onPullupTypeResolved(resolvedType);
        }
    }
}
