/*
 * Shows a speed cell as pace, serial number and battery options, turning the stored speed into
 * pace per mile or per kilometre. The distance unit preference is read once, in the constructor,
 * so a later change only affects displays created afterwards.
 */
package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.utils.UtilsMath;
import com.lorvidex.utils.UtilsString;
import com.google.inject.Inject;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

/**
 * Speed cell display type
 */

public class SpeedCellDisplay extends SensorDisplay {

    @InjectResource(R.string.kMinPerKilometerAbbrevStr)
    private String minPerKm;

    @InjectResource(R.string.kMinPerMileAbbrevStr)
    private String minPerMi;

    @Inject
    private LocalSettingsService localSettingsService;

    /**
     * If true, we use English units and present pace per mile; otherwise
     * speed is converted from mph to kph
     */
    private boolean useEnglishDistUnits;

    public static final int OPTION_PACE = R.string.pace;

    /**
     * Constructor
     * 
     * @param context the application context
     * @param sensor the delegate sensor
     */
    public SpeedCellDisplay(Context context, Sensor sensor) {
        super(context, sensor);
        // Members must be injected before the next lines, because localSettingsService is read
        // just below and would otherwise still be null.
        RoboGuice.getInjector(context).injectMembers(this);
        this.deviceImageResource = R.drawable.device_select_speedcell;
        useEnglishDistUnits = localSettingsService.getDistanceUnitPreference() == UnitsOfMeasurement.IMPERIAL;
    }

    private String getUnit() {
        return useEnglishDistUnits ? minPerMi : minPerKm;
    }

    @Override
    public int[] getOptions() {
        return new int[] { OPTION_PACE, OPTION_SERIAL_NUMBER, OPTION_BATTERY };
    }

    @Override
    public String getValue() {
        String result = super.getValue();

        if (!NO_VALUE.equals(result) && value > 0f) {

            float adjustedSpeed = value;
            // The stored speed is in miles per hour, so it is converted to kilometres per hour
            // only for metric users, before being turned into a pace.
            if (!useEnglishDistUnits) {
                adjustedSpeed = UtilsMath.mphToKph(adjustedSpeed);
            }

            // The unit suffix comes from the same preference as the conversion, so the number and
            // its label always agree.
            result = UtilsString.paceToString(UtilsMath.speedToPace(adjustedSpeed)) + " " + getUnit();
        }

        return result;
    }

}
