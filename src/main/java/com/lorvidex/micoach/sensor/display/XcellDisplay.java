/*
 * Shows this sensor with heart rate, serial number and battery options, a reading followed by the
 * bpm abbreviation, and its own device image.
 */
package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

/**
 * XCELL display type
 */
public class XcellDisplay extends SensorDisplay {

    @InjectResource (R.string.kBeatsPerMinuteAbbrevStr)
    private String bpm;

    public static final int OPTION_HEART_RATE = R.string.settings_heart_rate;

    /**
     * Constructor
     * @param context the application context
     * @param sensor the delegate sensor
     */
    public XcellDisplay(Context context, Sensor sensor) {
        super(context, sensor);
        // bpm is filled here, after the base constructor has already called getOptions, and
        // getValue depends on this injection.
        RoboGuice.getInjector(context).injectMembers(this);
        deviceImageResource = R.drawable.device_select_xcell;
    }

    @Override
    public int[] getOptions() {
        return new int[] { OPTION_HEART_RATE, OPTION_SERIAL_NUMBER, OPTION_BATTERY };
    }

    @Override
    public String getValue() {
        String result = super.getValue();

        // A missing reading stays "-" without the unit.
        if (!NO_VALUE.equals(result)) {
            result += " " + bpm;
        }

        return result;
    }
}
