package com.lorvidex.ui.widget.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The app's spinner, typed by the items its adapter offers.
 */
public class RestorableAdidasIndexableSpinner<T> extends Spinner {

    /**
     * Creates the view from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public RestorableAdidasIndexableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
