package com.lorvidex.micoach.sensor.display;

import android.content.Context;

import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.google.inject.Inject;

/**
 * Factory to identify the type of sensor and generate the appropriate display
 * attributes.
 * 
 */
public class SensorDisplayFactory {
    private Context context;

    /**
     * Default Constructor
     * 
     * @param context the application context
     */
    @Inject
    public SensorDisplayFactory(Context context) {
        this.context = context;
    }

    /**
     * Create BLE sensor display
     * 
     * @param sensor ble sensor
     * @return ble display, null for a null sensor or one of no known type
     */
    public SensorDisplay createSensorDisplay(Sensor sensor) {
        SensorDisplay result = null;
        SensorType sensorType = SensorType.getSensorType(sensor);
        if (sensorType == null) {
            return result;
        }

        // Each sensor type gets its own display subclass. SensorType decides the type, so a sensor
        // offering several services gets the first match there.
        switch (sensorType) {
        case FIT_SMART:
            result = new BatelliDisplay(context, sensor);
            break;
        case SPEED_CELL:
            result = new SpeedCellDisplay(context, sensor);
            break;
        case HRM_GENERIC:
            result = new GenericHrmDisplay(context, sensor);
            break;
        case HRM_ADIDAS:
            result = new AdidasHrmDisplay(context, sensor);
            break;
        case X_CELL:
            result = new XcellDisplay(context, sensor);
            break;
        default:
            break;
        }

        return result;
    }
}
