/*
 * Static view tweaks for screens; the private constructor keeps the class from being instantiated.
 */
package com.lorvidex.micoach.client.ui.common;

import android.view.View;
import android.widget.ListView;

/**
 * Helpers for the screens' views.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * Stops a list from scrolling past its ends.
     *
     * @param listView the list
     */
    public static void preventExcessScrollHack(ListView listView) {
        // OVER_SCROLL_NEVER turns off the overscroll effect at both ends of the list.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
