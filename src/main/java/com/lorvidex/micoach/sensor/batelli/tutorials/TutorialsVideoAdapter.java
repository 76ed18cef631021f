/*
 * ArrayAdapter that lets the platform inflate or reuse a list_item_tutorial row, then sets each
 * row's text and left-hand picture from its TutorialInfo.
 */
package com.lorvidex.micoach.sensor.batelli.tutorials;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvidex.micoach.R;

import java.util.List;

/**
 * Rows of the video tutorials: each one's picture beside its title.
 */
public class TutorialsVideoAdapter extends ArrayAdapter<TutorialInfo> {

    /**
     * Creates the rows.
     *
     * @param context the context
     * @param tutorials the tutorials, in the order shown
     */
    public TutorialsVideoAdapter(Context context, List<TutorialInfo> tutorials) {
        // With this constructor the base class treats the whole row layout as the TextView, so the
        // layout's root must be a TextView.
        super(context, R.layout.list_item_tutorial, tutorials);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on that layout rule; a recycled convertView keeps its old content, so
        // text and picture are set on every call.
        TextView view = (TextView) super.getView(position, convertView, parent);
        TutorialInfo tutorial = getItem(position);
        view.setText(tutorial.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(tutorial.getThumbnail(), 0, 0, 0);
        return view;
    }
}
