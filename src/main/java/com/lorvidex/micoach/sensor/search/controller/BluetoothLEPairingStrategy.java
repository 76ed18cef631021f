/*
 * Each instance handles one pairing. pair saves the sensor and service, registers this receiver
 * for every sensor event and starts the sensor. The first matching started event stores the sensor
 * and reports success; the first matching lost, not found or error event reports failure. Either
 * way the receiver unregisters.
 */
package com.lorvidex.micoach.sensor.search.controller;

import android.content.Context;

import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs a Bluetooth LE sensor: starts it with its main service and, once it has started, stores it
 * in the sensor database under that service. Not found, an error or a lost connection before then
 * fails the pairing. An X-CELL, stored under JUMP, is started with the
 * heart rate service, as the paired devices screen starts it.
 */
public class BluetoothLEPairingStrategy extends SensorServiceBroadcastReceiver implements DevicePairingStrategy
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BluetoothLEPairingStrategy.class);

    private final Context context;

    private final OnPairListener listener;

    /**
     * Set by pair and compared in every handler; registering inside pair ensures it is set before
     * any event arrives.
     */
    private Sensor pairedSensor;

    /**
     * The service the sensor is stored under; for JUMP this differs from the service it is started
     * with.
     */
    private ProvidedService mainService;

    /**
     * Creates the strategy.
     * 
     * @param context a context of the app
     * @param listener receives the result
     */
    public BluetoothLEPairingStrategy(Context context, OnPairListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void pair(Sensor sensor, ProvidedService mainService)
    {
        LOGGER.debug("Pairing {} for {}", sensor, mainService);
        this.pairedSensor = sensor;
        this.mainService = mainService;
        // Registered before the sensor starts, so its first events are not missed.
        registerForAllEvent(context);
        SensorHelper.startSensor(context, sensor,
                        (mainService == ProvidedService.JUMP) ? ProvidedService.HEART_RATE : mainService);
    }

    @Override
    public void sensorStarted(Sensor sensor)
    {
        // The receiver hears events for every sensor; only the one being paired counts.
        if (pairedSensor.equals(sensor))
        {
            finishPairing(sensor);
        }
    }

    @Override
    public void sensorLost(Sensor sensor)
    {
        failPairing(sensor);
    }

    @Override
    public void sensorNotFound(Sensor sensor, ErrorData error)
    {
        failPairing(sensor);
    }

    @Override
    public void sensorError(Sensor sensor, ErrorData error)
    {
        failPairing(sensor);
    }

    /**
     * Stores the started sensor, which now knows its serial number and firmware, and reports it.
     * 
     * @param sensor the started sensor
     */
    protected void finishPairing(Sensor sensor)
    {
        // Unregistered first, so later events from this sensor cannot cause a second store or
        // report.
        unregister();
        new SensorDatabase(context).setSensorForService(mainService, sensor);
        listener.onPairFinished(sensor);
    }

    private void failPairing(Sensor sensor)
    {
        // Events from other sensors are ignored, so their failures do not end this pairing.
        if (pairedSensor.equals(sensor))
        {
            LOGGER.error("Pairing {} failed", sensor);
            unregister();
            listener.onPairFailed(sensor);
        }
    }
}
