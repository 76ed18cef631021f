/*
 * Lists every completed workout from CompletedWorkoutService, one two-line row per workout with
 * its start date and time and its duration. A tap opens the finished-workout summary for that row.
 * The loaded list is kept, so a tapped position picks the same workout its row was built from.
 */
package com.lorvidex.micoach.client.ui.Track;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.ui.Go.FinishedStatsSummaryScreen;
import com.lorvidex.micoach.client.ui.common.AdidasListActivity;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.utils.UtilsString;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The history: the completed workouts, newest first, each with its start and length. A tap opens
 * the workout's summary.
 */
public class HistoryListScreen extends AdidasListActivity {

    /**
     * These are the map keys of each row; SimpleAdapter copies ROW_KEYS[0] into text1 and
     * ROW_KEYS[1] into text2 of the row layout.
     */
    private static final String[] ROW_KEYS = {"start", "duration"};

    @Inject
    private CompletedWorkoutService completedWorkoutService;

    private List<CompletedWorkout> workouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_settings_list_screen);
        // The list is read once, in onCreate; the rows built below follow its order, and an empty
        // list gives an empty screen.
        workouts = completedWorkoutService.list();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (CompletedWorkout workout : workouts) {
            Map<String, String> row = new HashMap<String, String>();
            row.put(ROW_KEYS[0], DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(workout.getWorkoutTs())));
            row.put(ROW_KEYS[1], UtilsString.durationToString(workout.getDuration(), true));
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, R.layout.old_two_line_list_item, ROW_KEYS,
                new int[] {android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The summary screen learns which workout to show only from its start timestamp, passed
        // under the extra key "workout_ts".
        startActivity(new Intent(this, FinishedStatsSummaryScreen.class).putExtra("workout_ts", workouts.get(position).getWorkoutTs()));
    }
}
