/*
 * Converts the profile's height, held in centimetres, to the user's height unit, both for the
 * settings row text and for the picker dialog, and converts the picked value back to centimetres
 * on save. showValue decides whether feet and inches are used and keeps that in a field, so
 * saveValue reads the pickers the same way.
 */
package com.lorvidex.micoach.client.ui.common;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;

/**
 * Picks the user's height, in cm or in feet and inches after the user's height unit, and stores
 * it in the profile.
 */
public class EnterHeightDialog extends EnterValueDialog {

    private static final float CM_PER_INCH = 2.54f;
    private static final int INCHES_PER_FOOT = 12;
    private static final int DEFAULT_HEIGHT_CM = 170;

    private boolean englishUnits;

    /**
     * Gets the stored height as the settings show it.
     *
     * @param uc the screen and the user's services
     * @param englishUnits true for feet and inches, false for cm
     * @return the height, "5 ft 11 in" or "180 cm", or the not-set text
     */
    public static String fetchCurrentHeight(UserContext uc, boolean englishUnits) {
        float centimetres = uc.getUserProfileService().getUserProfile().getHeight();
        Context context = uc.getContext();
        // A height of zero or below counts as not stored.
        if (centimetres <= 0) {
            return context.getString(R.string.kSettingsNotSetStr);
        }
        if (englishUnits) {
            // The height is rounded to whole inches before it is split: 180 cm / 2.54 = 70.87,
            // which rounds to 71 and gives 5 ft 11 in.
            int inches = Math.round(centimetres / CM_PER_INCH);
            return inches / INCHES_PER_FOOT + " " + context.getString(R.string.kFeetAbbrevStr) + " "
                    + inches % INCHES_PER_FOOT + " " + context.getString(R.string.kInchesAbbrevStr);
        }
        return Math.round(centimetres) + " " + context.getString(R.string.kCentimetersAbbrevStr);
    }

    @Override
    protected void showValue() {
        englishUnits = localSettingsService.getHeightUnitPreference() == UnitsOfMeasurement.IMPERIAL;
        float centimetres = userProfileService.getUserProfile().getHeight();
        if (centimetres <= 0) {
            centimetres = DEFAULT_HEIGHT_CM;
        }
        if (englishUnits) {
            int inches = Math.round(centimetres / CM_PER_INCH);
            // Feet range from 3 to 8 and inches from 0 to 11; showPicker clamps any height outside
            // that range.
            showPicker(firstPicker, firstUnit, R.string.kFeetAbbrevStr, 3, 8, inches / INCHES_PER_FOOT);
            showPicker(secondPicker, secondUnit, R.string.kInchesAbbrevStr, 0, INCHES_PER_FOOT - 1,
                    inches % INCHES_PER_FOOT);
        } else {
            showPicker(firstPicker, firstUnit, R.string.kCentimetersAbbrevStr, 100, 250, Math.round(centimetres));
        }
    }

    @Override
    protected void saveValue() {
        // Feet and inches go back to centimetres: 5 ft 11 in is 71 inches, or 180.34 cm. In metric
        // the picker value is stored as it is.
        float centimetres = englishUnits
                ? (firstPicker.getValue() * INCHES_PER_FOOT + secondPicker.getValue()) * CM_PER_INCH
                : firstPicker.getValue();
        userProfileService.updateHeight(centimetres);
    }
}
