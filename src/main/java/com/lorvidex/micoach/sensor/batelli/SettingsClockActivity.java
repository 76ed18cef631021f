/*
 * Shows a switch set from the stored time format. On each toggle it writes the matching 24H or 12H
 * value back into freshly loaded preferences and flags the settings as changed.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.TimeFormatPreference;
import com.lorvidex.micoach.client.store.domain.batelli.BatelliPreferences;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.ui.widget.extension.AdidasSwitch;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;

import roboguice.inject.InjectView;

/**
 * Sets the watch's clock to 24-hour or 12-hour time. The choice is saved in the watch's
 * preferences and noted as a settings change waiting to be uploaded.
 */
public class SettingsClockActivity extends AdidasRoboActivity {

    @InjectView(R.id.settings_clock_switch_24h)
    private AdidasSwitch clock24hSwitch;

    @Inject
    private BatelliPreferencesService batelliPreferencesService;

    @Inject
    private BatelliSharedPreferencesHelper preferencesHelper;

    private final CompoundButton.OnCheckedChangeListener clock24hListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Loads the current preferences on each change rather than keeping a copy, so the save
            // carries the latest values of the other settings.
            BatelliPreferences batelliPreferences = batelliPreferencesService.loadPreferences();
            batelliPreferences.setTimeFormat(isChecked ? TimeFormatPreference.kTimeFormatPreference24H
                    : TimeFormatPreference.kTimeFormatPreference12H);
            batelliPreferencesService.savePreferencesWithoutSetDirty(batelliPreferences);
            // Runs after the save, so the flag always follows a stored format.
            preferencesHelper.setSettingsChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_clock);
        // Any stored format other than 24H shows the switch off.
        clock24hSwitch.setChecked(batelliPreferencesService.loadPreferences().getTimeFormat() == TimeFormatPreference.kTimeFormatPreference24H);
        // Attached after setChecked, because setChecked would otherwise fire the listener and save
        // and flag a setting that hasn't changed.
        clock24hSwitch.setOnCheckedChangeListener(clock24hListener);
    }
}
