/*
 * Maps the numeric device type of the add device screen to a main service and filter set, and
 * picks the pairing strategy class from the main service. Each call builds new objects, so screens
 * share nothing through it.
 */
package com.lorvidex.micoach.sensor.search.controller;

import android.content.Context;

import com.lorvidex.micoach.sensor.search.model.DeviceSearchModel;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.google.inject.Inject;

import java.util.EnumSet;

/**
 * Gives the search model of each device type of the add device screen and the pairing strategy
 * of each main service.
 */
public class DeviceSearchModelFactory
{
    private final Context context;

    /**
     * Creates the factory.
     * 
     * @param context a context of the app
     */
    @Inject
    public DeviceSearchModelFactory(Context context)
    {
        // Keeps the application context rather than the caller's, so the strategies built here and
        // their registered receivers do not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Gives the search model of a device type.
     * 
     * @param searchId the search id: 1 BTLE HRM, 2 FIT SMART, 3 BTLE speed cell, 4 X-CELL
     * @return the model, or null for an unknown id
     */
    public DeviceSearchModel getRequestedDeviceType(int searchId)
    {
        DeviceSearchModel model;
        switch (searchId)
        {
        case 1:
            // Example: id 1 searches only for HRM sensors and stores the result under HEART_RATE.
            model = new DeviceSearchModel(ProvidedService.HEART_RATE, EnumSet.of(SensorServiceFilter.HRM));
            break;
        case 2:
            // BATELLI_SET is already a set and is used as it is; the other cases wrap a single
            // filter with EnumSet.of.
            model = new DeviceSearchModel(ProvidedService.BATELLI_SERVICE, SensorServiceFilter.BATELLI_SET);
            break;
        case 3:
            model = new DeviceSearchModel(ProvidedService.STRIDE, EnumSet.of(SensorServiceFilter.SPEED_CELL_BTLE));
            break;
        case 4:
            // Stored under JUMP, though BluetoothLEPairingStrategy starts it with HEART_RATE.
            model = new DeviceSearchModel(ProvidedService.JUMP, EnumSet.of(SensorServiceFilter.XCELL));
            break;
        default:
            // Any other id, such as 0 or 5, gives null.
            model = null;
            break;
        }
        return model;
    }

    /**
     * Gives the pairing strategy of a main service: the watch pairs through its own path, every
     * other sensor as a plain Bluetooth LE sensor.
     * 
     * @param mainService the main service of the device type
     * @param listener receives the result
     * @return the strategy
     */
    public DevicePairingStrategy getPairingStrategy(ProvidedService mainService,
                    DevicePairingStrategy.OnPairListener listener)
    {
        DevicePairingStrategy strategy;
        // Only BATELLI_SERVICE, the main service of id 2, gets the sync-based strategy.
        if (mainService == ProvidedService.BATELLI_SERVICE)
        {
            strategy = new BatelliPairingStrategy(context, listener);
        }
        else
        {
            strategy = new BluetoothLEPairingStrategy(context, listener);
        }
        return strategy;
    }
}
