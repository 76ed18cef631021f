package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Default Adidas HRM display type
 */
public class AdidasHrmDisplay extends HrmDisplay {

    /**
     * Constructor
     * @param context the application context
     * @param sensor the delegate sensor
     */
    public AdidasHrmDisplay(Context context, Sensor sensor) {
        super(context, sensor);
        // Set after super returns, replacing the base default of -1 for this type.
        deviceImageResource = R.drawable.device_select_hrm_adidas;
    }
}
