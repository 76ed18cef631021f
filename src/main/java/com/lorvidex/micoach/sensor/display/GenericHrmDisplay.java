package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Default generic HRM type
 */
public class GenericHrmDisplay extends HrmDisplay {

    /**
     * Constructor
     * @param context The application context
     * @param sensor The delegate sensor
     */
    public GenericHrmDisplay(Context context, Sensor sensor) {
        super(context, sensor);
        // The image is fixed here after the shared HrmDisplay setup, the same way as the adidas
        // variant.
        deviceImageResource = R.drawable.device_select_hrm_generic;
    }
}
