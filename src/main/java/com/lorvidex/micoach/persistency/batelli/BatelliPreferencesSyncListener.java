package com.lorvidex.micoach.persistency.batelli;

/**
 * Saves the FIT SMART watch's preferences being edited; the screens that edit them implement it.
 */
public interface BatelliPreferencesSyncListener {

    /**
     * Saves the preferences as edited now.
     */
    void saveBatelliPreferences();
}
