/*
 * Backs the more-workouts list with WorkoutsListItem entries of two row types, chosen by whether
 * an entry has a workout: a heading TextView when it has none, and a WorkoutLayout row when it has
 * one. Headings are not enabled, so only workout rows take clicks. While showFirstOnly is set,
 * getCount reports at most one entry, which hides the rest without changing the list. None of the
 * setters notifies the list view, so notifyDataSetChanged must follow them.
 */
package com.lorvidex.micoach.ui.home.workouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the more-workouts entries: workout rows ({@link WorkoutLayout}) and headings. While
 * "show first only" is on, only the first entry is shown.
 */
public class WorkoutAdapter extends BaseAdapter {

    private static final int TYPE_WORKOUT = 0;
    private static final int TYPE_HEADING = 1;

    /**
     * Starts empty, so getCount is 0 before setListItems; once set, the list is shared with the
     * caller.
     */
    private List<WorkoutsListItem> listItems = new ArrayList<WorkoutsListItem>();
    private boolean showFirstOnly;

    /**
     * Creates the adapter.
     *
     * @param localSettingsService the user's settings
     */
    public WorkoutAdapter(LocalSettingsService localSettingsService) {
        // the rows show no value that depends on the settings
    }

    /**
     * Sets the entries. The list is kept, not copied: fill it later and call
     * {@link #notifyDataSetChanged()}.
     *
     * @param listItems the entries
     */
    public void setListItems(List<WorkoutsListItem> listItems) {
        this.listItems = listItems;
    }

    /**
     * Shows only the first entry, or all of them. Off at first.
     *
     * @param showFirstOnly true for the first entry only
     */
    public void setShowFirstOnly(boolean showFirstOnly) {
        this.showFirstOnly = showFirstOnly;
    }

    /**
     * Lets the workout rows take clicks again. The workout rows always take clicks here: no screen
     * of the app starts a listed workout, so nothing disables them.
     */
    public void enableClicks() {
        // nothing is disabled
    }

    @Override
    public int getCount() {
        // With show first only on, an empty list gives 0 and any other list gives 1.
        return showFirstOnly ? Math.min(1, listItems.size()) : listItems.size();
    }

    @Override
    public WorkoutsListItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an entry's id changes when entries before it change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle headings and workout rows separately, so getView
        // only gets a convertView of the same kind to cast.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry without a workout is treated as a heading.
        return getItem(position).getWorkout() == null ? TYPE_HEADING : TYPE_WORKOUT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_WORKOUT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkoutsListItem item = getItem(position);
        boolean heading = item.getWorkout() == null;
        View view = convertView;
        if (view == null) {
            // Inflates only when there is nothing to recycle; the heading layout's root must be a
            // TextView and the item layout's root a WorkoutLayout for the casts below.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    heading ? R.layout.workout_list_heading : R.layout.workout_list_item, parent, false);
        }
        if (heading) {
            ((TextView) view).setText(item.getHeading());
        } else {
            ((WorkoutLayout) view).setWorkout(item.getWorkout());
        }
        return view;
    }
}
