package com.lorvidex.micoach.sensor.search.controller;

import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Pairs a found sensor: starts it, stores it in the sensor database under its main service and
 * reports the result on the main thread.
 */
public interface DevicePairingStrategy
{
    /**
     * Receives the result of a pairing.
     */
    public interface OnPairListener
    {
        /**
         * The sensor is paired and stored.
         * 
         * @param sensor the paired sensor, with what its device information told
         */
        public void onPairFinished(Sensor sensor);

        /**
         * The sensor could not be paired.
         * 
         * @param sensor the sensor
         */
        public void onPairFailed(Sensor sensor);
    }

    /**
     * Pairs a sensor.
     * 
     * @param sensor the sensor
     * @param mainService the main service of its device type
     */
    public void pair(Sensor sensor, ProvidedService mainService);
}
