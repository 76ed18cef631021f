/*
 * Sends only the user configuration built from the current settings. Once the watch has taken it,
 * onDone marks the settings as uploaded.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

/**
 * Uploads the user's watch configuration (the watch preferences, the profile and the zones); the
 * background sync after a settings change and the one after a firmware upgrade.
 */
public class BatelliUserConfigSyncStrategy extends BatelliSyncStrategy {

    @Override
    protected void addRequests() {
        addUserConfigurationRequest();
    }

    @Override
    protected void onDone() {
        batelliSharedPreferencesHelper.setSettingsUploaded();
    }
}
