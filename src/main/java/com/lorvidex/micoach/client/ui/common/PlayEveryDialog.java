/*
 * Shows every auto-update choice in one picker list. Index 0 is never, indexes 1 to 5 are the
 * minute choices, and 6 to 9 are the distance choices, labelled in miles or kilometres after the
 * distance unit. On save, the picked index is turned back into an AutoUpdateMode of minutes and
 * distance.
 */
package com.lorvidex.micoach.client.ui.common;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.AutoUpdateMode;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;

/**
 * Picks how often the voice updates play during a workout: never, every few minutes or every
 * distance in the user's distance unit.
 */
public class PlayEveryDialog extends EnterValueDialog {

    private static final int[] MINUTES = {1, 2, 5, 10, 15};
    private static final float[] DISTANCES = {0.5f, 1f, 2f, 5f};

    @Override
    protected void showValue() {
        String distanceUnit = getString(localSettingsService.getDistanceUnitPreference() == UnitsOfMeasurement.IMPERIAL
                ? R.string.kMilesStr : R.string.kKilometersStr);
        AutoUpdateMode mode = localSettingsService.getAutoUpdateMode();
        String[] choices = new String[1 + MINUTES.length + DISTANCES.length];
        // This stays 0, never, when the stored mode matches none of the listed values.
        int current = 0;
        choices[0] = getString(R.string.kSettingsUpdatesNeverStr);
        for (int i = 0; i < MINUTES.length; i++) {
            choices[1 + i] = MINUTES[i] + " " + getString(R.string.kSettingsMinutesStr);
            if (mode.isTimeBased() && mode.getMinutes() == MINUTES[i]) {
                current = 1 + i;
            }
        }
        for (int i = 0; i < DISTANCES.length; i++) {
            choices[1 + MINUTES.length + i] = DISTANCES[i] + " " + distanceUnit;
            if (mode.isDistanceBased() && mode.getDistance() == DISTANCES[i]) {
                current = 1 + MINUTES.length + i;
            }
        }
        firstPicker.setDisplayedValues(choices);
        showPicker(firstPicker, firstUnit, 0, 0, choices.length - 1, current);
    }

    @Override
    protected void saveValue() {
        // The index is shifted by one so never becomes -1. Picker 7 gives choice 6, which is past
        // the minutes, so it becomes DISTANCES[1], which is 1, with 0 minutes. A choice of -1
        // gives 0 minutes and 0 distance.
        int choice = firstPicker.getValue() - 1;
        int minutes = choice >= 0 && choice < MINUTES.length ? MINUTES[choice] : 0;
        float distance = choice >= MINUTES.length ? DISTANCES[choice - MINUTES.length] : 0;
        localSettingsService.setAutoUpdateMode(new AutoUpdateMode(minutes, distance));
    }
}
