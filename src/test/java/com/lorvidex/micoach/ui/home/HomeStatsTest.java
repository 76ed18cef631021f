/*
 * Each test stores completed workouts through the injected CompletedWorkoutService and may write
 * the distance-unit preference. Only then does it launch HomeActivity, because the cards read the
 * store when the fragment is built. launch returns the home fragment, card finds one of its child
 * fragments by container id, and text reads a TextView inside it, so the assertions compare exact
 * formatted strings.
 */
package com.lorvidex.micoach.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The launcher's stats cards, computed from the stored workouts in the user's unit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStatsTest {

    /**
     * Milliseconds in a day, as a long so that daysAgo * DAY is computed in long: 40 days is
     * 3,456,000,000 ms, beyond the int maximum.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void cardsShowRunTotalsOfLastDaysAndLifetime() throws Exception {
        // Only the runs from 1 and 2 days ago fall in the last 7 days: 10,000 m shows as 10.00 km,
        // 3,000 s as 50:00, pace 3000 / 10 = 300 s per km as 5:00, and 300 + 250 = 550 calories.
        store(ActivityTypeId.RUN, 1, 5000, 0, 1500, 300);
        store(ActivityTypeId.RUN, 2, 5000, 0, 1500, 250);
        // Thirty days ago, so this run counts only for lifetime, giving 20,000 m and 6,000 s,
        // shown as 20.00 and 1:40:00.
        store(ActivityTypeId.RUN, 30, 10000, 0, 3000, 500);
        // The expected totals leave this cycle out of both cards: lifetime shows 20.00, not 50.00.
        store(ActivityTypeId.CYCLE, 40, 30000, 0, 3600, 900);

        HomeFragment home = launch();
        View latest = card(home, R.id.home_stats_latest);
        assertEquals("10.00", text(latest, R.id.home_plan_workout_distance_value));
        assertEquals("KM", text(latest, R.id.home_plan_workout_distance_unit));
        assertEquals("5:00", text(latest, R.id.home_plan_workout_pace_value));
        assertEquals("50:00", text(latest, R.id.home_plan_workout_time_value));
        assertEquals("550", text(latest, R.id.home_plan_workout_cals_value));
        assertEquals("2 workouts", text(latest, R.id.home_plan_workouts_count));
        assertEquals("Last 7 days", text(latest, R.id.home_plan_workouts_time_period));

        View lifetime = card(home, R.id.home_stats_lifetime);
        assertEquals("20.00", text(lifetime, R.id.home_plan_workout_distance_value));
        assertEquals("1:40:00", text(lifetime, R.id.home_plan_workout_time_value));
        // The lifetime card hides its workout count instead of showing one.
        assertEquals(View.GONE, lifetime.findViewById(R.id.home_plan_workouts_count).getVisibility());
        assertEquals("Lifetime", text(lifetime, R.id.home_plan_workouts_time_period));
    }

    @Test
    public void strengthShowsWeightInPoundsForImperialUser() throws Exception {
        // Written with commit, which is synchronous, before launch, so the fragment formats in
        // imperial units from the start.
        application.getSharedPreferences(LocalSettingsService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("distance_unit", "IMPERIAL").commit();
        // 100,000 g is 100 kg, shown as 220.46 lb (100 × 2.20462 ≈ 220.46); a strength workout
        // puts weight in the distance slot and hides pace.
        store(ActivityTypeId.STRENGTH_AND_FLEXIBILITY, 1, 0, 100000, 1800, 200);

        View latest = card(launch(), R.id.home_stats_latest);
        assertEquals("Weight", text(latest, R.id.home_plan_workout_distance_label));
        assertEquals("220.46", text(latest, R.id.home_plan_workout_distance_value));
        assertEquals("LB", text(latest, R.id.home_plan_workout_distance_unit));
        assertEquals(View.GONE, latest.findViewById(R.id.home_plan_workout_pace_layout).getVisibility());
    }

    @Test
    public void noWorkoutsShowNoData() {
        // Nothing is stored in this test, so the card shows its no-data view and hides the stats.
        View latest = card(launch(), R.id.home_stats_latest);
        assertEquals(View.VISIBLE, latest.findViewById(R.id.home_plan_workout_no_data).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.home_plan_workout_stats).getVisibility());
    }

    private void store(ActivityTypeId type, int daysAgo, float metres, float grams, long seconds, long calories)
            throws Exception {
        CompletedWorkout workout = new CompletedWorkout();
        workout.setActivityTypeId(type);
        // Timestamps are relative to the current clock, so the 7-day window is checked against
        // real time rather than a fixed date.
        workout.setWorkoutTs(System.currentTimeMillis() - daysAgo * DAY);
        workout.setDistance(metres);
        workout.setWeight(grams);
        workout.setDuration(seconds);
        workout.setCalories(calories);
        RoboGuice.getInjector(application).getInstance(CompletedWorkoutService.class).save(workout);
    }

    private HomeFragment launch() {
        // setup runs create, start and resume, so the home fragment and its cards exist when this
        // returns.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
    }

    private static View card(HomeFragment home, int containerId) {
        // findFragmentById gives null when no card fragment sits in that container, and this line
        // then throws.
        return home.getChildFragmentManager().findFragmentById(containerId).getView();
    }

    private static String text(View card, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
