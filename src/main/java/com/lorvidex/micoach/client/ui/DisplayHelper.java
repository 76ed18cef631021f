/*
 * Reads the display metrics from the held context's resources on every call, so the width follows
 * the current configuration, such as after a rotation.
 */
package com.lorvidex.micoach.client.ui;

import android.content.Context;

/**
 * The size of the device's screen.
 */
public class DisplayHelper {

    private final Context context;

    /**
     * Creates the helper.
     *
     * @param context a context
     */
    public DisplayHelper(Context context) {
        this.context = context;
    }

    /**
     * @return the screen's width in pixels
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
