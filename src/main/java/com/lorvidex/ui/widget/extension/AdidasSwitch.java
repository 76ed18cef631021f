/*
 * Switch that adds no behavior; it has only the attribute-set constructor, so it is made by layout
 * inflation, not in code from a Context alone.
 */
package com.lorvidex.ui.widget.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class AdidasSwitch extends Switch {

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public AdidasSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
