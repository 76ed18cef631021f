/*
 * Stores the user's gender, date of birth, height, weight and four training zones in private
 * shared preferences, and builds a UserProfile from them on each call. The distance unit isn't
 * stored here: getUserProfile takes it from LocalSettingsService at every read, so it always
 * matches that setting. Each update method writes one value with apply, so it is visible to the
 * next read at once.
 */
package com.lorvidex.micoach.persistency.user;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.store.domain.user.UserProfile;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;

import java.util.Date;

/**
 * The user's profile and training zones, kept in shared preferences. The distance unit is the
 * local settings' one.
 */
@Singleton
public class UserProfileService {

    /** Shared preferences file of the profile. */
    public static final String PREFERENCES_NAME = "user_profile";

    private static final String KEY_GENDER = "gender";
    private static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    private static final String KEY_ZONE = "zone_";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";

    private final SharedPreferences preferences;
    private final LocalSettingsService localSettingsService;

    /**
     * Creates the service.
     *
     * @param application the application
     * @param localSettingsService the local settings
     */
    @Inject
    public UserProfileService(Application application, LocalSettingsService localSettingsService) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.localSettingsService = localSettingsService;
    }

    /**
     * Gets the user's profile.
     *
     * @return the profile as stored now
     */
    public UserProfile getUserProfile() {
        UserProfile profile = new UserProfile();
        // Gender is kept as its int value; 0 is what Gender.fromValue is given when nothing is
        // stored.
        profile.setGender(Gender.fromValue(preferences.getInt(KEY_GENDER, 0)));
        // The date of birth is set only when one was stored, since a 0 default would read as a
        // real date at the epoch.
        if (preferences.contains(KEY_DATE_OF_BIRTH)) {
            profile.setDateOfBirth(new Date(preferences.getLong(KEY_DATE_OF_BIRTH, 0)));
        }
        // Height and weight come back as 0 when they were never stored.
        profile.setHeight(preferences.getFloat(KEY_HEIGHT, 0));
        profile.setWeight(preferences.getFloat(KEY_WEIGHT, 0));
        profile.setDistanceUnitPreference(localSettingsService.getDistanceUnitPreference());
        return profile;
    }

    /**
     * Stores the user's gender.
     *
     * @param gender the gender
     */
    public void updateGender(Gender gender) {
        preferences.edit().putInt(KEY_GENDER, gender.getValue()).apply();
    }

    /**
     * Stores the user's height.
     *
     * @param centimetres the height in cm
     */
    public void updateHeight(float centimetres) {
        preferences.edit().putFloat(KEY_HEIGHT, centimetres).apply();
    }

    /**
     * Stores the user's weight.
     *
     * @param kilograms the weight in kg
     */
    public void updateWeight(float kilograms) {
        preferences.edit().putFloat(KEY_WEIGHT, kilograms).apply();
    }

    /**
     * Stores the user's date of birth.
     *
     * @param dateOfBirth the date of birth
     */
    public void updateDateOfBirth(Date dateOfBirth) {
        // The date is kept as ms since the epoch; a null date throws here.
        preferences.edit().putLong(KEY_DATE_OF_BIRTH, dateOfBirth.getTime()).apply();
    }

    /**
     * Gets one of the user's zones.
     *
     * @param colorId 4 red, 3 yellow, 2 green, 1 blue
     * @return the zone, or null when it is not known yet
     */
    public MiCoachZone getZoneForColorId(int colorId) {
        // A zone is four ints under one prefix: colorId 4 uses "zone_4_0" to "zone_4_3" for the
        // lower and upper bpm and the slow and fast speed boundaries.
        String key = KEY_ZONE + colorId + "_";
        // Only the first key decides whether the zone is known; setZoneForColorId always writes
        // all four in one apply, so they are stored together.
        if (!preferences.contains(key + 0)) {
            return null;
        }
        return new MiCoachZone(preferences.getInt(key + 0, 0), preferences.getInt(key + 1, 0),
                preferences.getInt(key + 2, 0), preferences.getInt(key + 3, 0));
    }

    /**
     * Stores one of the user's zones.
     *
     * @param colorId 4 red, 3 yellow, 2 green, 1 blue
     * @param zone the zone
     */
    public void setZoneForColorId(int colorId, MiCoachZone zone) {
        String key = KEY_ZONE + colorId + "_";
        preferences.edit().putInt(key + 0, zone.getLowerBpmBoundary()).putInt(key + 1, zone.getUpperBpmBoundary())
                .putInt(key + 2, zone.getSlowSpeedBoundary()).putInt(key + 3, zone.getFastSpeedBoundary()).apply();
    }
}
