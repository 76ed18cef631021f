package com.lorvidex.micoach.persistency.batelli;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * What the app keeps of the watch's sync state. Clean means the watch holds everything the app
 * has; the time it became clean is kept.
 */
@Singleton
public class BatelliSharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "batelli_preferences";

    private static final String KEY_DIRTY = "dirty";

    private static final String KEY_SETTINGS_CHANGED = "settings_changed";

    private static final String KEY_WORKOUT_LIST_CHANGED = "workout_list_changed";

    private static final String KEY_CLEAN_DATE = "clean_date";

    private final SharedPreferences preferences;

    /**
     * Constructor
     * @param context a context of the app
     */
    @Inject
    public BatelliSharedPreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Marks the watch as holding everything: no change waits, and the clean date is now.
     */
    public void setClean() {
        preferences.edit().putBoolean(KEY_DIRTY, false).putBoolean(KEY_SETTINGS_CHANGED, false)
                .putBoolean(KEY_WORKOUT_LIST_CHANGED, false).putLong(KEY_CLEAN_DATE, System.currentTimeMillis())
                .apply();
    }
}
