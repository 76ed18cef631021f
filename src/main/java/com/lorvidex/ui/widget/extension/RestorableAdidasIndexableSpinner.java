/*
 * Spinner that keeps its item-selected listener to itself and calls it from setSelection(int),
 * instead of letting the base class send selection changes.
 */
package com.lorvidex.ui.widget.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The app's spinner, typed by the items its adapter offers. Its listener hears each item picked,
 * also the one already selected, and not the selection a new adapter starts with.
 */
public class RestorableAdidasIndexableSpinner<T> extends Spinner {

    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public RestorableAdidasIndexableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // The listener is not passed to super, so the base class never reports selections itself,
        // including the one a newly set adapter makes.
        onItemSelectedListener = listener;
    }

    /**
     * Selects an item, as the spinner's list does when the user picks one, and tells the listener.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (onItemSelectedListener != null) {
            // Reported on every call, even when the position is already selected, with the item id
            // looked up at that position.
            onItemSelectedListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
