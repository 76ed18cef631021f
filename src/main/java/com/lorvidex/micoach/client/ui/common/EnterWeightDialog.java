/*
 * Shows and edits the profile's weight, held in kilograms, in kg or in pounds after the user's
 * weight unit. showValue keeps the chosen unit in englishUnits, so saveValue converts the picked
 * number back the same way.
 */
package com.lorvidex.micoach.client.ui.common;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.utils.UtilsMath;

/**
 * Picks the user's weight, in kg or lb after the user's weight unit, and stores it in the profile.
 */
public class EnterWeightDialog extends EnterValueDialog {

    private static final int DEFAULT_WEIGHT_KG = 70;

    private boolean englishUnits;

    /**
     * Gets the stored weight as the settings show it.
     *
     * @param uc the screen and the user's services
     * @param englishUnits true for lb, false for kg
     * @return the weight, "159 lb" or "72 kg", or the not-set text
     */
    public static String fetchCurrentWeight(UserContext uc, boolean englishUnits) {
        float kilograms = uc.getUserProfileService().getUserProfile().getWeight();
        Context context = uc.getContext();
        // A weight of zero or below counts as not set.
        if (kilograms <= 0) {
            return context.getString(R.string.kSettingsNotSetStr);
        }
        if (englishUnits) {
            return Math.round(UtilsMath.kgToLbs(kilograms)) + " " + context.getString(R.string.kPoundsAbbrevStr);
        }
        return Math.round(kilograms) + " " + context.getString(R.string.kKilogramsAbbrevStr);
    }

    @Override
    protected void showValue() {
        englishUnits = localSettingsService.getWeightUnitPreference() == UnitsOfMeasurement.IMPERIAL;
        float kilograms = userProfileService.getUserProfile().getWeight();
        if (kilograms <= 0) {
            kilograms = DEFAULT_WEIGHT_KG;
        }
        if (englishUnits) {
            // The ranges are 66 to 550 lb or 30 to 250 kg. An unset weight starts at 70 kg,
            // converted to pounds in imperial mode.
            showPicker(firstPicker, firstUnit, R.string.kPoundsAbbrevStr, 66, 550,
                    Math.round(UtilsMath.kgToLbs(kilograms)));
        } else {
            showPicker(firstPicker, firstUnit, R.string.kKilogramsAbbrevStr, 30, 250, Math.round(kilograms));
        }
    }

    @Override
    protected void saveValue() {
        float value = firstPicker.getValue();
        // Pounds are divided by kgToLbs of one kilogram to get kilograms; in metric the value is
        // stored as picked.
        userProfileService.updateWeight(englishUnits ? value / UtilsMath.kgToLbs(1f) : value);
    }
}
