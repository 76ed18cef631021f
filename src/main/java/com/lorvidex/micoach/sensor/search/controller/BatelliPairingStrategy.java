/*
 * Reuses the Bluetooth LE pairing but moves its finishing step from the started event to the sync
 * started event. sensorStarted is left empty, and sensorSyncStarted calls the parent's
 * sensorStarted.
 */
package com.lorvidex.micoach.sensor.search.controller;

import android.content.Context;

import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Pairs a FIT SMART watch through the watch's path: started with BATELLI_SERVICE, the watch is
 * paired and ready once its sync has started (SENSOR_SYNC_STARTED, after SENSOR_STARTED); only
 * then is it stored under BATELLI_SERVICE and reported.
 */
public class BatelliPairingStrategy extends BluetoothLEPairingStrategy
{
    /**
     * Creates the strategy.
     * 
     * @param context a context of the app
     * @param listener receives the result
     */
    public BatelliPairingStrategy(Context context, OnPairListener listener)
    {
        super(context, listener);
    }

    @Override
    public void sensorStarted(Sensor sensor)
    {
        // Started is not yet ready: the watch answers requests only once its sync has started.
    }

    @Override
    public void sensorSyncStarted(Sensor sensor)
    {
        // Goes through super, so the parent's check that this is the sensor being paired still
        // applies.
        super.sensorStarted(sensor);
    }
}
