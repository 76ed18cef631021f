/*
 * Shows a radio group set from the stored split mode. On each change it maps the checked button to
 * distance or time, saves that into freshly loaded preferences and flags the settings as changed.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration.SplitModePreference;
import com.lorvidex.micoach.client.store.domain.batelli.BatelliPreferences;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;

import roboguice.inject.InjectView;

/**
 * Sets how the watch takes a manual split: by time or by distance. The choice is saved in the
 * watch's preferences and noted as a settings change waiting to be uploaded.
 */
public class SettingsSplitsActivity extends AdidasRoboActivity {

    @InjectView(R.id.settings_splits_radiogroup_mode)
    private RadioGroup splitModeGroup;

    @Inject
    private BatelliPreferencesService batelliPreferencesService;

    @Inject
    private BatelliSharedPreferencesHelper preferencesHelper;

    private final RadioGroup.OnCheckedChangeListener splitModeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Loaded fresh on each change, so the save keeps the other preferences as they are
            // now.
            BatelliPreferences batelliPreferences = batelliPreferencesService.loadPreferences();
            // Only the distance button picks distance; any other id, including -1 when the group
            // is cleared, picks time.
            batelliPreferences.setSplitMode(checkedId == R.id.settings_splits_radiobutton_distance
                    ? SplitModePreference.kSplitModePreferenceDistance : SplitModePreference.kSplitModePreferenceTime);
            batelliPreferencesService.savePreferencesWithoutSetDirty(batelliPreferences);
            preferencesHelper.setSettingsChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_splits);
        // Any stored mode other than distance selects the time button.
        boolean byDistance = batelliPreferencesService.loadPreferences().getSplitMode() == SplitModePreference.kSplitModePreferenceDistance;
        splitModeGroup.check(byDistance ? R.id.settings_splits_radiobutton_distance : R.id.settings_splits_radiobutton_time);
        // Attached after check(), which would otherwise call the listener and save and flag a mode
        // that hasn't changed.
        splitModeGroup.setOnCheckedChangeListener(splitModeListener);
    }
}
