/*
 * Button that adds no behavior; it has only the attribute-set constructor, so it is made by layout
 * inflation, not in code from a Context alone.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class AdidasButton extends Button {

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public AdidasButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
