/*
 * Mutable bean for the watch settings. The defaults are an empty screen list, metric names off,
 * splits by time and a 24-hour clock. Getters and setters pass values straight through, with no
 * copying or checks.
 */
package com.lorvidex.micoach.client.store.domain.batelli;

import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.SplitModePreference;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.TimeFormatPreference;
import com.lorvidex.micoach.client.store.domain.batelli.preferences.Metric;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's preferences for the FIT SMART watch: its in-workout screens, whether double screens
 * show the metrics' names, its splits and its clock.
 */
public class BatelliPreferences {

    /**
     * Starts as an empty list, not null, but setDisplayedMetrics may replace it with any list,
     * null included.
     */
    private List<Metric> displayedMetrics = new ArrayList<Metric>();
    private boolean enableMetricsNameScreen;
    /**
     * The defaults use the BatelliUserConfiguration enum constants, so a fresh instance returns
     * null here only after a setter passes null.
     */
    private SplitModePreference splitMode = SplitModePreference.kSplitModePreferenceTime;
    private TimeFormatPreference timeFormat = TimeFormatPreference.kTimeFormatPreference24H;

    /**
     * @return the in-workout screens in their order on the watch
     */
    public List<Metric> getDisplayedMetrics() {
        // Returns the live list, so adding or removing through it changes these preferences
        // directly.
        return displayedMetrics;
    }

    /**
     * @param displayedMetrics the in-workout screens in their order on the watch
     */
    public void setDisplayedMetrics(List<Metric> displayedMetrics) {
        // Keeps the caller's list by reference, so later edits the caller makes show up here.
        this.displayedMetrics = displayedMetrics;
    }

    /**
     * @return true when double screens show the metrics' names
     */
    public boolean isEnableMetricsNameScreen() {
        return enableMetricsNameScreen;
    }

    /**
     * @param enableMetricsNameScreen true when double screens show the metrics' names
     */
    public void setEnableMetricsNameScreen(boolean enableMetricsNameScreen) {
        this.enableMetricsNameScreen = enableMetricsNameScreen;
    }

    /**
     * @return whether a manual split is by time or by distance
     */
    public SplitModePreference getSplitMode() {
        return splitMode;
    }

    /**
     * @param splitMode whether a manual split is by time or by distance
     */
    public void setSplitMode(SplitModePreference splitMode) {
        this.splitMode = splitMode;
    }

    /**
     * @return the watch clock's format
     */
    public TimeFormatPreference getTimeFormat() {
        return timeFormat;
    }

    /**
     * @param timeFormat the watch clock's format
     */
    public void setTimeFormat(TimeFormatPreference timeFormat) {
        this.timeFormat = timeFormat;
    }
}
