/*
 * Stores the watch preferences in a private shared preferences file and converts between
 * BatelliPreferences and four keys: the screen list as text, the metrics-name flag, and the split
 * mode and time format as enum names. loadPreferences builds a fresh object on each call and fills
 * missing keys from defaults. savePreferencesWithoutSetDirty writes all four keys in one edit. As
 * a singleton, the class gives all callers one shared preferences handle.
 */
package com.lorvidex.micoach.persistency.batelli;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.SplitModePreference;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.TimeFormatPreference;
import com.lorvidex.micoach.client.store.domain.batelli.BatelliPreferences;
import com.lorvidex.micoach.client.store.domain.batelli.preferences.Metric;

import java.util.ArrayList;
import java.util.List;

/**
 * The FIT SMART watch's preferences, kept in shared preferences. Each screen is stored as "a" or
 * "a:b", the screens joined by ";". Until saved, the watch shows two single screens.
 */
@Singleton
public class BatelliPreferencesService {

    /** Shared preferences file of the preferences. */
    public static final String PREFERENCES_NAME = "batelli_preferences";

    private static final String KEY_DISPLAYED_METRICS = "displayed_metrics";
    private static final String KEY_METRICS_NAME_SCREEN = "metrics_name_screen";
    private static final String KEY_SPLIT_MODE = "split_mode";
    private static final String KEY_TIME_FORMAT = "time_format";
    private static final String DEFAULT_DISPLAYED_METRICS = "1;2";

    private final SharedPreferences preferences;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public BatelliPreferencesService(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads the preferences.
     *
     * @return the preferences as stored now, with at least one screen
     */
    public BatelliPreferences loadPreferences() {
        BatelliPreferences batelliPreferences = new BatelliPreferences();
        List<Metric> metrics = new ArrayList<Metric>();
        String screens = preferences.getString(KEY_DISPLAYED_METRICS, "");
        // An empty or missing list falls back to "1;2". Example: "1;2:3" splits into "1" and
        // "2:3", giving Metric(1) and Metric(2, 3).
        for (String screen : (screens.isEmpty() ? DEFAULT_DISPLAYED_METRICS : screens).split(";")) {
            String[] values = screen.split(":");
            // One value makes a single-metric screen and two make a split screen; parts after the
            // second are not read, and a part that is not a number throws NumberFormatException.
            metrics.add(values.length == 1 ? new Metric(Integer.parseInt(values[0]))
                    : new Metric(Integer.parseInt(values[0]), Integer.parseInt(values[1])));
        }
        batelliPreferences.setDisplayedMetrics(metrics);
        batelliPreferences.setEnableMetricsNameScreen(preferences.getBoolean(KEY_METRICS_NAME_SCREEN, false));
        // The default is the value a new BatelliPreferences already has, so a missing key leaves
        // it unchanged; a stored name that matches no constant throws IllegalArgumentException
        // from valueOf.
        batelliPreferences.setSplitMode(SplitModePreference.valueOf(preferences.getString(KEY_SPLIT_MODE,
                batelliPreferences.getSplitMode().name())));
        batelliPreferences.setTimeFormat(TimeFormatPreference.valueOf(preferences.getString(KEY_TIME_FORMAT,
                batelliPreferences.getTimeFormat().name())));
        return batelliPreferences;
    }

    /**
     * Saves the preferences; the sync state is left as it is.
     *
     * @param batelliPreferences the preferences, with at least one screen
     */
    public void savePreferencesWithoutSetDirty(BatelliPreferences batelliPreferences) {
        StringBuilder screens = new StringBuilder();
        for (Metric metric : batelliPreferences.getDisplayedMetrics()) {
            // The separator goes before every screen except the first, so two screens give "1;2:3"
            // with no trailing ";". An empty list writes an empty text, which loads back as the
            // default screens.
            screens.append(screens.length() == 0 ? "" : ";").append(metric.getMetricA());
            if (!metric.isSimple()) {
                screens.append(':').append(metric.getMetricB());
            }
        }
        // apply commits in memory at once and writes to disk in the background; the dirty state is
        // not touched here.
        preferences.edit().putString(KEY_DISPLAYED_METRICS, screens.toString())
                .putBoolean(KEY_METRICS_NAME_SCREEN, batelliPreferences.isEnableMetricsNameScreen())
                .putString(KEY_SPLIT_MODE, batelliPreferences.getSplitMode().name())
                .putString(KEY_TIME_FORMAT, batelliPreferences.getTimeFormat().name()).apply();
    }
}
