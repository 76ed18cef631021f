/*
 * ListView that adds no behavior; it has only the attribute-set constructor, so it is made by
 * layout inflation, not in code from a Context alone.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view.
 */
public class AdidasIndexableListView extends ListView {

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public AdidasIndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
