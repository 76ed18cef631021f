package com.lorvidex.micoach.persistency.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The settings rules the screens rest on: a typed sensor setting and its raw key are one value,
 * and the profile's distance unit is the local settings' one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsServiceTest {

    private final LocalSettingsService settings = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
            .getInstance(LocalSettingsService.class);

    @Test
    public void sensorSettingsShareTheirRawKeys() {
        settings.setBatelliDualModeEnabledForWorkout(true);
        settings.setRawUserInfoInt(-5384175356037717317L, 2);
        settings.setRawUserInfoInt(-5385582387307109862L, 1);

        assertEquals(1, settings.getRawUserInfoInt(1403L, 0));
        assertFalse(settings.isHRMEnabledForWorkout());
        assertTrue(settings.isSDMEnabledForWorkout());
    }

    @Test
    public void profileDistanceUnitIsTheLocalOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalSettingsService.PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putString("distance_unit", "IMPERIAL").commit();
        UserProfileService profiles = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(UserProfileService.class);

        assertEquals(UnitsOfMeasurement.IMPERIAL, settings.getDistanceUnitPreference());
        assertEquals(UnitsOfMeasurement.IMPERIAL, profiles.getUserProfile().getDistanceUnitPreference());
    }
}
