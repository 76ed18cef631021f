/*
 * Injected helper that tells whether heart-rate monitor settings can be offered by asking the
 * sensor service whether it is available; it holds no state besides that service.
 */
package com.lorvidex.micoach.client.util;

import com.google.inject.Inject;
import com.lorvidex.micoach.sensors.SensorService;

/**
 * Tells whether the device has Bluetooth LE, without which the heart-rate monitor settings are
 * left out.
 */
public class DisableHrmHelper {

    private final SensorService sensorService;

    /**
     * Creates the helper.
     *
     * @param sensorService the app's sensor service
     */
    @Inject
    public DisableHrmHelper(SensorService sensorService) {
        this.sensorService = sensorService;
    }

    /**
     * @return true when the device has Bluetooth LE
     */
    public boolean isBleAvailable() {
        return sensorService.isAvailable();
    }
}
