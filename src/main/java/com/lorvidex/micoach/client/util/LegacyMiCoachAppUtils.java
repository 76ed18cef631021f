/*
 * Static helpers for the older screens; the menu ids are public so that a screen's item-selected
 * handler can match them.
 */
package com.lorvidex.micoach.client.util;

import android.view.Menu;

import com.lorvidex.micoach.R;

/**
 * Helpers shared by the screens of the older design.
 */
public final class LegacyMiCoachAppUtils {

    /** Options menu id of the sync item. */
    public static final int MENU_ID_SYNC = 1;

    /** Options menu id of the exit item. */
    public static final int MENU_ID_EXIT = 2;

    private LegacyMiCoachAppUtils() {
    }

    /**
     * Adds the sync (id 1) and exit (id 2) items to an options menu.
     *
     * @param menu the menu
     */
    public static void CreateSyncExitOptionsMenu(Menu menu) {
        // Both items use Menu.NONE as group and order, so they appear in the order they are added:
        // sync, then exit.
        menu.add(Menu.NONE, MENU_ID_SYNC, Menu.NONE, R.string.kMenuSyncStr);
        menu.add(Menu.NONE, MENU_ID_EXIT, Menu.NONE, R.string.kMenuExitStr);
    }
}
