/*
 * Sets the title text of the included header layout, for screens that have no action bar; the
 * class holds only this static helper.
 */
package com.lorvidex.micoach.client.ui.common;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/**
 * The header bar that screens without an action bar include (layout old_adidas_header).
 */
public final class AdidasHeaderBar {

    /**
     * No instances; the class has only static members.
     */
    private AdidasHeaderBar() {
    }

    /**
     * Shows the screen's title in the header.
     *
     * @param header the included header
     * @param titleResId the title
     */
    public static void Init(RelativeLayout header, int titleResId) {
        ((TextView) header.findViewById(R.id.adidas_header_title)).setText(titleResId);
    }
}
