/*
 * Writes one completed workout into the four summary_bar_* text views of a window: start date,
 * duration, distance and calories. The distance unit follows the user's preference. That
 * preference is read through the RoboGuice injector of the window's context on every call, so a
 * changed setting shows the next time displayWorkout runs.
 */
package com.lorvidex.micoach.client.ui.Track.view;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.utils.UtilsMath;
import com.lorvidex.utils.UtilsString;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Fills the workout summary bar of a screen (summary_bar_* views): the workout's date, time,
 * distance in the user's unit and calories.
 */
public class WorkoutSummaryBarHelper {

    /**
     * The workout's distance is divided by this, so it is held in metres: 5230 becomes 5.23 km.
     */
    private static final float METRES_PER_KM = 1000f;

    private final Window window;

    /**
     * Creates the helper.
     *
     * @param window the window that holds the summary bar
     */
    public WorkoutSummaryBarHelper(Window window) {
        this.window = window;
    }

    /**
     * Shows a workout in the summary bar.
     *
     * @param workout the workout
     * @param showDate true to show the workout's date, false to hide it
     */
    public void displayWorkout(CompletedWorkout workout, boolean showDate) {
        LocalSettingsService localSettingsService = RoboGuice.getInjector(window.getContext())
                .getInstance(LocalSettingsService.class);
        boolean metric = localSettingsService.getDistanceUnitPreference() == UnitsOfMeasurement.METRIC;

        TextView dateText = (TextView) window.findViewById(R.id.summary_bar_date);
        dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(workout.getWorkoutTs())));
        // With showDate false the view is GONE, so it takes no space, but its text is still set.
        dateText.setVisibility(showDate ? View.VISIBLE : View.GONE);

        ((TextView) window.findViewById(R.id.summary_bar_time)).setText(
                UtilsString.durationToString(workout.getDuration(), true));

        // In imperial mode the km value goes through kmToMiles. Either way it shows two decimals
        // with a period, because Locale.US is used whatever the device locale.
        float distance = workout.getDistance() / METRES_PER_KM;
        ((TextView) window.findViewById(R.id.summary_bar_distance)).setText(String.format(Locale.US, "%.2f %s",
                metric ? distance : UtilsMath.kmToMiles(distance),
                window.getContext().getString(metric ? R.string.kKilometersAbbrevStr : R.string.kMilesAbbrevStr)));

        ((TextView) window.findViewById(R.id.summary_bar_calories)).setText(
                window.getContext().getString(R.string.summary_bar_calories, workout.getCalories()));
    }
}
