/*
 * Loads one completed workout by its start timestamp, shows it in the summary bar, then writes
 * back what viewing it changes. The timestamp comes from the intent extra, and the two services
 * are injected before onCreate runs. Each step runs only if the ones before it succeeded. Any
 * DataAccessException logs the timestamp and closes the screen, skipping the status save and the
 * last-selected write.
 */
package com.lorvidex.micoach.client.ui.Go;

import android.os.Bundle;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.client.ui.Track.view.WorkoutSummaryBarHelper;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.persistency.exception.DataAccessException;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.InjectExtra;

/**
 * Shows the summary of the completed workout that started at the long extra "workout_ts", and
 * makes it the last selected workout; a workout downloaded from the watch is saved as seen.
 */
public class FinishedStatsSummaryScreen extends AdidasBaseActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(FinishedStatsSummaryScreen.class);

    @InjectExtra("workout_ts")
    private long workoutTs;
    @Inject
    private CompletedWorkoutService completedWorkoutService;
    @Inject
    private LocalSettingsService localSettingsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_bar);
        try {
            CompletedWorkout workout = completedWorkoutService.findWorkoutByTimestamp(workoutTs);
            new WorkoutSummaryBarHelper(getWindow()).displayWorkout(workout, true);
            // Once shown, a workout downloaded from the watch no longer counts as unsaved.
            if (workout.getWorkoutStatus() == WorkoutStatus.DOWNLOADED_FROM_BATELLI) {
                workout.setWorkoutStatus(WorkoutStatus.SAVED);
                // Only a status change is persisted; a workout already SAVED never reaches this
                // write, so reopening its summary writes nothing.
                completedWorkoutService.save(workout);
            }
            // key of the last selected workout timestamp in the raw user info
            localSettingsService.setRawUserInfoLong(6369347107918412502L, workoutTs);
        } catch (DataAccessException e) {
            LOGGER.warn("No such completed workout: ts:" + workoutTs, e);
            // Closing here keeps the empty summary layout from staying on screen.
            finish();
        }
    }
}
