/*
 * Shows a heart rate monitor as heart rate, serial number and battery options, with the bpm
 * abbreviation after the reading. RoboGuice fills bpm after the base constructor has already
 * called getOptions.
 */
package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public abstract class HrmDisplay extends SensorDisplay {

    @InjectResource (R.string.kBeatsPerMinuteAbbrevStr)
    private String bpm;

    public static final int OPTION_HEART_RATE = R.string.settings_heart_rate;

    /**
     * Constructor
     * @param context the application context
     * @param sensor the delegate sensor
     */
    public HrmDisplay(Context context, Sensor sensor) {
        super(context, sensor);
        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    public int[] getOptions() {
        return new int[] { OPTION_HEART_RATE, OPTION_SERIAL_NUMBER, OPTION_BATTERY };
    }

    @Override
    public String getValue() {
        String result = super.getValue();

        // Only a real reading gets the unit, and "-" stays bare. For example, a value of 72 gives
        // "72.0" followed by the abbreviation.
        if (!NO_VALUE.equals(result)) {
            result += " " + bpm;
        }

        return result;
    }
}
