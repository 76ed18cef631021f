/*
 * Lets the user switch between the watch's workouts and all available ones, and put a workout on
 * the watch or take it off by tapping it. Each tab change or tap rebuilds the adapter from the
 * controller's current lists. Rows of workouts that are on the watch show the image of their slot.
 */
package com.lorvidex.micoach.sensor.batelli.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorvidex.micoach.R;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Two tabs over one list: the workouts on the watch in their slots, and every workout that can go
 * on it. A tap takes a workout off the watch, or puts it on, through the host's
 * BatelliWorkoutsController.
 */
public class TabsFragment extends RoboFragment {

    @InjectView(R.id.tabs_radiogroup)
    private RadioGroup tabs;

    @InjectView(R.id.tabs_listview)
    private ListView workoutsListView;

    private BatelliWorkoutsController controller;

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String workoutId = (String) parent.getItemAtPosition(position);
            // Membership in the watch list, not the current tab, picks the action, so tapping a
            // workout that is already on the watch in the all-workouts tab removes it.
            if (controller.getWatchWorkouts().contains(workoutId)) {
                controller.removeWorkout(workoutId);
            } else {
                controller.addWorkout(workoutId);
            }
            // Rebuilt after every tap, so the rows and slot images show the changed watch list, or
            // the unchanged one when the watch was full.
            refreshList();
        }
    };

    private final RadioGroup.OnCheckedChangeListener onTabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            refreshList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    /**
     * The host makes the controller after its layout, and so after this fragment's view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the listeners are set and the list is built, since both use the controller.
        // A host that doesn't implement BatelliWorkoutContext throws ClassCastException here.
        controller = ((BatelliWorkoutContext) getActivity()).getBatelliWorkoutsController();
        tabs.setOnCheckedChangeListener(onTabChangeListener);
        workoutsListView.setOnItemClickListener(onItemClickListener);
        refreshList();
    }

    private void refreshList() {
        List<String> watchWorkouts = controller.getWatchWorkouts();
        // Any checked id other than the watch tab, including none, shows all available workouts.
        List<String> workouts = tabs.getCheckedRadioButtonId() == R.id.tabs_radiobutton_watch ? watchWorkouts : controller.getWorkouts();
        // Rows and slot images come from the same watch-list read, so they always agree.
        workoutsListView.setAdapter(new WorkoutAdapter(getActivity(), workouts, watchWorkouts));
    }

    /**
     * Rows of workout names, each on the watch with the image of its slot.
     */
    private static class WorkoutAdapter extends ArrayAdapter<String> {

        private final List<String> watchWorkouts;

        WorkoutAdapter(Context context, List<String> workouts, List<String> watchWorkouts) {
            super(context, R.layout.list_item_batelli_workout, R.id.batelli_workout_textview_name, workouts);
            this.watchWorkouts = watchWorkouts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView slotImageView = (ImageView) view.findViewById(R.id.batelli_workout_imageview_slot);
            // The slot is the workout's index in the watch list. With watch [A, B], row B gets
            // slot 1 and a row C gets -1. Duplicate names all take the first slot.
            int slot = watchWorkouts.indexOf(getItem(position));
            // Resource 0 clears the image, which is needed because a recycled row view may still
            // show another workout's slot.
            slotImageView.setImageResource(slot < 0 ? 0 : BatelliPositionImageUtil.getPositionImageResource(slot));
            return view;
        }
    }
}
