package com.lorvidex.micoach.sensor.display;

import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

public enum SensorType {

    /**
     * FIT SMART BLE
     */
    FIT_SMART,

    /**
     * adidas HRM heart rate monitor
     */
    HRM_ADIDAS,

    /**
     * Generic HRM heart rate monitor
     */
    HRM_GENERIC,

    /**
     * Speed Cell BLE
     */
    SPEED_CELL,

    /**
     * X-CELL bluetooth
     */
    X_CELL;

    /**
     * Get sensor type from a delegate sensor
     * @param sensor the delegate sensor
     * @return the sensor type
     */
    public static SensorType getSensorType(Sensor sensor) {
        SensorType result = null;

        if (sensor != null) {
            // The order of these checks sets the priority. A sensor offering both the Batelli and
            // heart rate services is FIT_SMART, and a heart rate sensor that also offers stride is
            // an HRM.
            if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
                result = FIT_SMART;
            } else if (sensor.getProvidedServices().contains(ProvidedService.JUMP)) {
                result = X_CELL;
            } else if (sensor.getProvidedServices().contains(ProvidedService.HEART_RATE)) {
                // The name match ignores case. Any other heart rate sensor is generic.
                if (sensor.getName().toLowerCase().contains("adidas")
                        || sensor.getName().toLowerCase().contains("micoach")) {
                    result = HRM_ADIDAS;
                } else {
                    result = HRM_GENERIC;
                }
            } else if (sensor.getProvidedServices().contains(ProvidedService.STRIDE)) {
                result = SPEED_CELL;
            }
        }

        // Null when the sensor is null or offers none of these services.
        return result;
    }
}
