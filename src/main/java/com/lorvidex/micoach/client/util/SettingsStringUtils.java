/*
 * Maps a setting key and its value to a string resource for the choosers. getResIdForSettingValue
 * reads the current value: the gender from the user profile, and every other key from the raw
 * local settings. It then hands the value to getResIfForSettingValue, which knows labels only for
 * these two keys. Anything without a label becomes the not-set text.
 */
package com.lorvidex.micoach.client.util;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.CoachingMethod;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

/**
 * The labels of the values of the settings that the choosers offer: the gender (key 1, kept in
 * the profile) and the coaching method (a raw local setting).
 */
public final class SettingsStringUtils {

    /** Key of the gender setting. */
    public static final long KEY_GENDER = 1L;

    /** Key of the coaching method setting. */
    public static final long KEY_COACHING_METHOD = -5171608406775765016L;

    private SettingsStringUtils() {
    }

    /**
     * Gets the label of a setting's current value.
     *
     * @param key the setting
     * @param userProfileService the user's profile
     * @param localSettingsService the user's settings
     * @return the label's string id; the not-set text when the value has none
     */
    public static int getResIdForSettingValue(long key, UserProfileService userProfileService,
            LocalSettingsService localSettingsService) {
        int value;
        if (key == KEY_GENDER) {
            Gender gender = userProfileService.getUserProfile().getGender();
            // A profile without a gender is looked up as value 0.
            value = gender == null ? 0 : gender.getValue();
        } else {
            // When nothing is stored, the coaching method reads as HR, so it shows the heart-rate
            // label; other keys read as 0.
            value = localSettingsService.getRawUserInfoInt(key, key == KEY_COACHING_METHOD
                    ? CoachingMethod.HR.getValue() : 0);
        }
        int resId = getResIfForSettingValue(key, value);
        return resId != 0 ? resId : R.string.kSettingsNotSetStr;
    }

    /**
     * Gets the label of a value of a setting.
     *
     * @param key the setting
     * @param value the value
     * @return the label's string id, 0 when the value has none
     */
    public static int getResIfForSettingValue(long key, int value) {
        if (key == KEY_GENDER) {
            if (value == Gender.MALE.getValue()) {
                return R.string.kMaleStr;
            } else if (value == Gender.FEMALE.getValue()) {
                return R.string.kFemaleStr;
            }
        } else if (key == KEY_COACHING_METHOD) {
            if (value == CoachingMethod.HR.getValue()) {
                return R.string.settings_heart_rate;
            } else if (value == CoachingMethod.PACE.getValue()) {
                return R.string.kPaceStr;
            }
        }
        // Unknown keys and values fall through to 0, which getResIdForSettingValue replaces with
        // the not-set text.
        return 0;
    }
}
