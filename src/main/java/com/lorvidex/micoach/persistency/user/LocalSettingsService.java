/*
 * Stores the user's device settings in one private shared preferences file. Units, reports, auto
 * update and media location have named string keys; raw values are kept under the decimal text of
 * a long key, and the sensor switches for a workout are raw ints on fixed long keys. The switch
 * getters default to off, so any stored value other than 1 reads as off.
 */
package com.lorvidex.micoach.persistency.user;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.user.AutoUpdateMode;
import com.lorvidex.micoach.client.store.domain.user.MediaStorageLocation;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.store.domain.user.UpdateReports;

/**
 * The user's settings on this device, kept in shared preferences. Raw settings are stored under
 * their numeric key; the typed settings that have one (the sensors for a workout) read and write
 * that same raw key, 1 for on and 2 for off.
 */
@Singleton
public class LocalSettingsService {

    /** Shared preferences file of the settings. */
    public static final String PREFERENCES_NAME = "local_settings";

    /**
     * These are only keys: each is stored as its decimal text, for example 1403 becomes "1403", so
     * the raw methods given the same long read and write the same value.
     */
    private static final long KEY_BATELLI_DUAL_MODE_FOR_WORKOUT = 1403L;
    private static final long KEY_HRM_FOR_WORKOUT = -5384175356037717317L;
    private static final long KEY_SDM_FOR_WORKOUT = -5385582387307109862L;
    private static final int VALUE_ON = 1;
    private static final int VALUE_OFF = 2;

    private static final String KEY_DISTANCE_UNIT = "distance_unit";
    private static final String KEY_HEIGHT_UNIT = "height_unit";
    private static final String KEY_WEIGHT_UNIT = "weight_unit";
    private static final String KEY_PASSCODE_LOCK = "passcode_lock";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_TRACKING = "tracking";
    private static final String KEY_REPORT = "report_";
    private static final String[] REPORTS = {"time", "distance", "calories", "pace", "target_pace",
        "repeat_coaching", "hrm"};
    private static final String KEY_AUTO_UPDATE_MINUTES = "auto_update_minutes";
    private static final String KEY_AUTO_UPDATE_DISTANCE = "auto_update_distance";
    private static final int DEFAULT_AUTO_UPDATE_MINUTES = 5;
    private static final String KEY_MEDIA_STORAGE_LOCATION = "media_storage_location";

    private final SharedPreferences preferences;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public LocalSettingsService(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, so a raw key
     * must always be used with the same type; the int and long methods share one key space.
     */
    public int getRawUserInfoInt(long key, int defaultValue) {
        return preferences.getInt(String.valueOf(key), defaultValue);
    }

    public void setRawUserInfoInt(long key, int value) {
        preferences.edit().putInt(String.valueOf(key), value).apply();
    }

    public long getRawUserInfoLong(long key, long defaultValue) {
        return preferences.getLong(String.valueOf(key), defaultValue);
    }

    public void setRawUserInfoLong(long key, long value) {
        preferences.edit().putLong(String.valueOf(key), value).apply();
    }

    public UnitsOfMeasurement getDistanceUnitPreference() {
        return getUnit(KEY_DISTANCE_UNIT);
    }

    public UnitsOfMeasurement getHeightUnitPreference() {
        return getUnit(KEY_HEIGHT_UNIT);
    }

    public UnitsOfMeasurement getWeightUnitPreference() {
        return getUnit(KEY_WEIGHT_UNIT);
    }

    /**
     * The stored text must be the name of a UnitsOfMeasurement constant, since valueOf throws for
     * anything else; METRIC is used when nothing is stored.
     */
    private UnitsOfMeasurement getUnit(String key) {
        return UnitsOfMeasurement.valueOf(preferences.getString(key, UnitsOfMeasurement.METRIC.name()));
    }

    public boolean isPasscodeLocked() {
        return preferences.getBoolean(KEY_PASSCODE_LOCK, false);
    }

    public void setPasscodeLock(boolean locked) {
        preferences.edit().putBoolean(KEY_PASSCODE_LOCK, locked).apply();
    }

    /**
     * Stores the passcode that unlocks the app while the passcode lock is on.
     *
     * @param passcode the passcode
     */
    public void setPasscode(String passcode) {
        preferences.edit().putString(KEY_PASSCODE, passcode).apply();
    }

    /**
     * Defaults to enabled when the user never chose.
     */
    public boolean isTrackingEnabled() {
        return preferences.getBoolean(KEY_TRACKING, true);
    }

    public void setTrackingEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TRACKING, enabled).apply();
    }

    /**
     * Gets the values the voice updates report.
     *
     * @return a new copy; change it and pass it to {@link #setUpdateReports(UpdateReports)}
     */
    public UpdateReports getUpdateReports() {
        // Each report defaults to on; REPORTS[i] names the key of each value, so the same index
        // must be used here and in setUpdateReports, and reordering the array would move values
        // between keys.
        UpdateReports reports = new UpdateReports();
        reports.setReportTime(preferences.getBoolean(KEY_REPORT + REPORTS[0], true));
        reports.setReportDistance(preferences.getBoolean(KEY_REPORT + REPORTS[1], true));
        reports.setReportCalories(preferences.getBoolean(KEY_REPORT + REPORTS[2], true));
        reports.setReportPace(preferences.getBoolean(KEY_REPORT + REPORTS[3], true));
        reports.setReportTargetPace(preferences.getBoolean(KEY_REPORT + REPORTS[4], true));
        reports.setReportRepeatCoaching(preferences.getBoolean(KEY_REPORT + REPORTS[5], true));
        reports.setReportHrm(preferences.getBoolean(KEY_REPORT + REPORTS[6], true));
        return reports;
    }

    /**
     * All seven values go in one apply, so a reader never sees half the change.
     */
    public void setUpdateReports(UpdateReports reports) {
        preferences.edit()
                .putBoolean(KEY_REPORT + REPORTS[0], reports.isReportTime())
                .putBoolean(KEY_REPORT + REPORTS[1], reports.isReportDistance())
                .putBoolean(KEY_REPORT + REPORTS[2], reports.isReportCalories())
                .putBoolean(KEY_REPORT + REPORTS[3], reports.isReportPace())
                .putBoolean(KEY_REPORT + REPORTS[4], reports.isReportTargetPace())
                .putBoolean(KEY_REPORT + REPORTS[5], reports.isReportRepeatCoaching())
                .putBoolean(KEY_REPORT + REPORTS[6], reports.isReportHrm())
                .apply();
    }

    /**
     * Without stored values the mode is every 5 minutes with distance 0.
     */
    public AutoUpdateMode getAutoUpdateMode() {
        return new AutoUpdateMode(preferences.getInt(KEY_AUTO_UPDATE_MINUTES, DEFAULT_AUTO_UPDATE_MINUTES),
                preferences.getFloat(KEY_AUTO_UPDATE_DISTANCE, 0));
    }

    public void setAutoUpdateMode(AutoUpdateMode mode) {
        preferences.edit().putInt(KEY_AUTO_UPDATE_MINUTES, mode.getMinutes())
                .putFloat(KEY_AUTO_UPDATE_DISTANCE, mode.getDistance()).apply();
    }

    /**
     * UNSPECIFIED when the user never chose; a stored text that isn't a constant name makes
     * valueOf throw.
     */
    public MediaStorageLocation getMediaStorageLocation() {
        return MediaStorageLocation.valueOf(preferences.getString(KEY_MEDIA_STORAGE_LOCATION,
                MediaStorageLocation.UNSPECIFIED.name()));
    }

    public void setMediaStorageLocation(MediaStorageLocation location) {
        preferences.edit().putString(KEY_MEDIA_STORAGE_LOCATION, location.name()).apply();
    }

    /**
     * Stored as 1 or 2 rather than a boolean so the raw int methods can read and write the same
     * key.
     */
    public boolean isBatelliDualModeEnabledForWorkout() {
        return getRawUserInfoInt(KEY_BATELLI_DUAL_MODE_FOR_WORKOUT, VALUE_OFF) == VALUE_ON;
    }

    public void setBatelliDualModeEnabledForWorkout(boolean enabled) {
        setRawUserInfoInt(KEY_BATELLI_DUAL_MODE_FOR_WORKOUT, enabled ? VALUE_ON : VALUE_OFF);
    }

    public boolean isHRMEnabledForWorkout() {
        return getRawUserInfoInt(KEY_HRM_FOR_WORKOUT, VALUE_OFF) == VALUE_ON;
    }

    public void setHRMEnabledForWorkout(boolean enabled) {
        setRawUserInfoInt(KEY_HRM_FOR_WORKOUT, enabled ? VALUE_ON : VALUE_OFF);
    }

    public boolean isSDMEnabledForWorkout() {
        return getRawUserInfoInt(KEY_SDM_FOR_WORKOUT, VALUE_OFF) == VALUE_ON;
    }

    public void setSDMEnabledForWorkout(boolean enabled) {
        setRawUserInfoInt(KEY_SDM_FOR_WORKOUT, enabled ? VALUE_ON : VALUE_OFF);
    }
}
