/*
 * A LinearLayout row, built only from XML, that binds a workout by looking up its name TextView
 * and its WorkoutZonesView child by id on each setWorkout call.
 */
package com.lorvidex.micoach.ui.home.workouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

/**
 * A row of the more-workouts list: the workout's name above its zones.
 */
public class WorkoutLayout extends LinearLayout {

    /**
     * Creates the row from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public WorkoutLayout(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor exists, so the row is not built in code from a
        // context alone.
        super(context, attrs);
    }

    /**
     * Shows a workout in the row.
     *
     * @param workout the workout
     */
    public void setWorkout(BaseWorkout workout) {
        ((TextView) findViewById(R.id.workout_name)).setText(workout.getName());
        ((WorkoutZonesView) findViewById(R.id.workout_zones)).initWorkout(workout);
    }

    /**
     * Lets the row take clicks again.
     */
    public void enableClicks() {
        // Enables only the row itself, since setEnabled on a ViewGroup leaves its children's
        // enabled state as it was.
        setEnabled(true);
    }
}
