/*
 * Holds one settings menu entry. The screen class and title are fixed at construction. The extras
 * bundle is created with the entry and getExtras hands out that same bundle, so callers add extras
 * by writing into it.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * An entry of the settings menu: the screen it opens, its title and the extras the screen gets.
 */
public class SettingScreenItemDTO {

    private final Class<? extends Activity> activityClass;
    private final int titleResourceId;
    private final Bundle extras = new Bundle();

    /**
     * Creates an entry that needs no Bluetooth LE and passes no extras.
     *
     * @param activityClass the screen it opens
     * @param titleResourceId its title
     */
    public SettingScreenItemDTO(Class<? extends Activity> activityClass, int titleResourceId) {
        this.activityClass = activityClass;
        this.titleResourceId = titleResourceId;
    }

    /**
     * @return true when the entry is shown only on devices with Bluetooth LE
     */
    public boolean isDependsOnBle() {
        // Constant false for this class; an entry meant only for Bluetooth LE devices has to
        // override it.
        return false;
    }

    /**
     * @return the title's string id
     */
    public int getTitleResourceId() {
        return titleResourceId;
    }

    /**
     * @return the screen it opens
     */
    public Class<?> getActivityClass() {
        return activityClass;
    }

    /**
     * @return the extras the screen gets, never null
     */
    public Bundle getExtras() {
        return extras;
    }
}
