/*
 * Keeps one speed display value per activity type in private shared preferences, under
 * "speed_display_" followed by the type's number. Reading builds a GlobalSettings with an entry
 * for every ActivityTypeId, falling back to speed or pace where nothing is stored; writing stores
 * every entry of the given settings in one synchronous commit.
 */
package com.lorvidex.micoach.persistency.user;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.user.GlobalSettings;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityType;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.exception.DataAccessException;

/**
 * The per activity type settings, kept in shared preferences. Cycling, Nordic skiing and other
 * activities show speed unless set otherwise; the rest show pace.
 */
@Singleton
public class GlobalSettingsService {

    /** Shared preferences file of the settings. */
    public static final String PREFERENCES_NAME = "global_settings";

    private static final String KEY_SPEED_DISPLAY = "speed_display_";

    private final SharedPreferences preferences;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public GlobalSettingsService(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the settings.
     *
     * @return the settings as stored now
     */
    public GlobalSettings getGlobalSettings() {
        GlobalSettings settings = new GlobalSettings();
        for (ActivityTypeId typeId : ActivityTypeId.values()) {
            // For example CYCLE with no stored value gets SPEED_DISPLAY_SPEED, while any type
            // outside the three named here gets SPEED_DISPLAY_PACE.
            boolean speed = typeId == ActivityTypeId.CYCLE || typeId == ActivityTypeId.NORDIC_SKIING
                    || typeId == ActivityTypeId.OTHER;
            // The key uses the enum ordinal, and update writes under type.getId(), which this
            // method sets to the same ordinal; reordering ActivityTypeId would point every stored
            // value at another type.
            int display = preferences.getInt(KEY_SPEED_DISPLAY + typeId.ordinal(),
                    speed ? ActivityType.SPEED_DISPLAY_SPEED : ActivityType.SPEED_DISPLAY_PACE);
            settings.addActivityType(new ActivityType(typeId.ordinal(), display));
        }
        return settings;
    }

    /**
     * Stores the settings.
     *
     * @param settings the settings
     * @throws DataAccessException when they can't be written
     */
    public void update(GlobalSettings settings) throws DataAccessException {
        SharedPreferences.Editor editor = preferences.edit();
        for (ActivityType type : settings.getActivityTypes()) {
            editor.putInt(KEY_SPEED_DISPLAY + type.getId(), type.getSpeedDisplay());
        }
        // commit, unlike apply, writes at once and returns false when the write failed, which is
        // what allows this method to throw.
        if (!editor.commit()) {
            throw new DataAccessException("Global settings not saved", null);
        }
    }
}
