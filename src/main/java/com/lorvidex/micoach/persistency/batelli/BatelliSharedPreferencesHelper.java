/*
 * Persists the FIT SMART watch's sync state as four keys in one private shared preferences file,
 * so every caller of this singleton sees the same flags. Editing screens call setDirty and the two
 * setXxxChanged methods; the sync calls setSettingsUploaded and setWorkoutListUploaded as each
 * part reaches the watch, and whichever comes last finds the other flag clear and records the
 * clean date through setSynced. setClean clears the flags without touching the date, so
 * getCleanDate still reports the last real sync after a discard.
 */
package com.lorvidex.micoach.persistency.batelli;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The FIT SMART watch's sync state, kept in shared preferences. Dirty means the user is warned
 * that the watch has changes not synced yet; the changed flags tell which changes wait to be
 * uploaded; the clean date is the last time a sync reached the watch.
 */
@Singleton
public class BatelliSharedPreferencesHelper {

    /** Shared preferences file of the sync state. */
    public static final String PREFERENCES_NAME = "batelli_sync_state";

    private static final String KEY_DIRTY = "dirty";
    private static final String KEY_CLEAN_DATE = "clean_date";
    private static final String KEY_SETTINGS_CHANGED = "settings_changed";
    private static final String KEY_WORKOUT_LIST_CHANGED = "workout_list_changed";

    private final SharedPreferences preferences;

    /**
     * Creates the helper.
     *
     * @param application the application
     */
    @Inject
    public BatelliSharedPreferencesHelper(Application application) {
        // MODE_PRIVATE keeps the file to this app, and Android hands back the same
        // SharedPreferences instance for the same name.
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true when the user is to be warned about changes not synced yet
     */
    public boolean isDirty() {
        return preferences.getBoolean(KEY_DIRTY, false);
    }

    /**
     * Marks the watch as having changes not synced yet.
     */
    public void setDirty() {
        preferences.edit().putBoolean(KEY_DIRTY, true).apply();
    }

    /**
     * Marks the watch as in step: no warning and no pending changes. The clean date stays.
     */
    public void setClean() {
        // One editor writes all three flags, so a reader never sees the warning cleared while a
        // changed flag is still set.
        preferences.edit().putBoolean(KEY_DIRTY, false).putBoolean(KEY_SETTINGS_CHANGED, false)
                .putBoolean(KEY_WORKOUT_LIST_CHANGED, false).apply();
    }

    /**
     * Marks the watch as in step after a sync that reached it, with now as the clean date.
     */
    public void setSynced() {
        // setClean runs first and the date is written by a second apply; both edits reach memory
        // at once, so getCleanDate returns the new time as soon as this returns.
        setClean();
        preferences.edit().putLong(KEY_CLEAN_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * @return the time of the last {@link #setSynced()} in ms, 0 when never
     */
    public long getCleanDate() {
        // The 0 default is the "never" value; it equals the epoch, so callers must treat 0 as not
        // synced rather than as a date.
        return preferences.getLong(KEY_CLEAN_DATE, 0L);
    }

    /**
     * @return true when the watch's settings changed and wait to be uploaded
     */
    public boolean isSettingsChanged() {
        return preferences.getBoolean(KEY_SETTINGS_CHANGED, false);
    }

    /**
     * Notes that the watch's settings changed.
     */
    public void setSettingsChanged() {
        preferences.edit().putBoolean(KEY_SETTINGS_CHANGED, true).apply();
    }

    /**
     * @return true when the watch's workout list changed and waits to be uploaded
     */
    public boolean isWorkoutListChanged() {
        return preferences.getBoolean(KEY_WORKOUT_LIST_CHANGED, false);
    }

    /**
     * Notes that the watch's workout list changed.
     */
    public void setWorkoutListChanged() {
        preferences.edit().putBoolean(KEY_WORKOUT_LIST_CHANGED, true).apply();
    }

    /**
     * Notes that the settings were uploaded; with no other change pending the watch is clean.
     */
    public void setSettingsUploaded() {
        // apply updates the in-memory values at once, so the isWorkoutListChanged check below
        // already sees this flag cleared. With both flags set, the first upload only clears its
        // own flag, and the later setWorkoutListUploaded then finds both clear and calls
        // setSynced.
        preferences.edit().putBoolean(KEY_SETTINGS_CHANGED, false).apply();
        if (!isWorkoutListChanged()) {
            setSynced();
        }
    }

    /**
     * Notes that the workout list was uploaded; with no other change pending the watch is clean.
     */
    public void setWorkoutListUploaded() {
        // Mirror of setSettingsUploaded: when settings are still pending, only this flag clears
        // and the clean date waits for the settings upload.
        preferences.edit().putBoolean(KEY_WORKOUT_LIST_CHANGED, false).apply();
        if (!isSettingsChanged()) {
            setSynced();
        }
    }
}
