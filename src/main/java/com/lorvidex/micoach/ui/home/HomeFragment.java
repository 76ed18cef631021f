/*
 * Inflates the home layout and fills it with child fragments: two StatsFragmentDataFragment
 * instances for the last-week and lifetime totals of one activity type, and the more-workouts
 * pull-up inside the slide-up layout. The activity type comes from the first workout that
 * CompletedWorkoutService lists. The injected views are used only from onViewCreated, which also
 * links the pull-up to the slide-up layout and installs the size handler that keeps the plan view
 * and the slide-up layout apart.
 */
package com.lorvidex.micoach.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.ui.home.stats.StatsFragmentDataFragment;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * The home screen's content, the launcher's default fragment: the stats of the last days and of
 * the lifetime for the activity type of the latest workout, and the more-workouts pull-up at the
 * bottom.
 */
public class HomeFragment extends RoboFragment {

    /** The fragment's tag. */
    public static final String TAG = "HomeFragment";

    @InjectView(R.id.home_plan_view)
    private View planView;

    @InjectView(R.id.home_slide_up_layout)
    private SlideUpLayout slideUpLayout;

    @Inject
    private CompletedWorkoutService completedWorkoutService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs first because RoboFragment injects the annotated views there,
        // and the code below uses them.
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // restored with the saved state otherwise
        if (fragmentManager.findFragmentById(R.id.home_stats_latest) == null) {
            List<CompletedWorkout> workouts = completedWorkoutService.list();
            // An empty history falls back to RUN; otherwise both stats fragments use the activity
            // type of the first listed workout.
            ActivityTypeId activityTypeId = workouts.isEmpty() ? ActivityTypeId.RUN : workouts.get(0).getActivityTypeId();
            // A null period makes the second fragment cover the lifetime, and a single transaction
            // adds both fragments together.
            fragmentManager.beginTransaction()
                    .add(R.id.home_stats_latest, StatsFragmentDataFragment.newInstance(LifetimeStatsPeriod.LATEST,
                            activityTypeId))
                    .add(R.id.home_stats_lifetime, StatsFragmentDataFragment.newInstance(null, activityTypeId))
                    .commit();
        }

        // The pull-up keeps no settings across its recreation, so they are set on each view.
        MoreWorkoutsPullupFragment pullupFragment = MoreWorkoutsPullupFragment.getOrCreate(
                R.id.more_workouts_container, fragmentManager, null);
        pullupFragment.useShowFirstOnlyLogic(true);
        // The pull-up becomes the slide-up layout's open/close listener, so it hears when the
        // layout opens or closes.
        slideUpLayout.setOpenCloseListener(pullupFragment);
        // The height comes from a dimension resource in pixels, so it scales with screen density.
        slideUpLayout.setStartShowHeight(getResources().getDimensionPixelSize(R.dimen.home_more_start_show_height));
        // Listens to the root view's layout changes, so the slide-up layout, passed as the
        // HomePlanViewBottom, is shrunk or expanded whenever the screen lays out again.
        view.addOnLayoutChangeListener(new HomePlanViewSizeHandler(planView, slideUpLayout));
    }
}
