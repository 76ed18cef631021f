/*
 * Immutable pair read by the search screen. The filters go to discovery, and the main service
 * picks the pairing strategy, the key the sensor is stored under and the workout flag.
 */
package com.lorvidex.micoach.sensor.search.model;

import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;

import java.util.Set;

/**
 * What a search for one device type needs: the filters of the search and the main service, under
 * which the paired sensor is stored.
 */
public class DeviceSearchModel
{
    private final ProvidedService mainService;

    /**
     * Holds the caller's set itself rather than a copy, so a later change to that set changes this
     * model's search.
     */
    private final Set<SensorServiceFilter> filters;

    /**
     * Creates the model.
     * 
     * @param mainService the main service of the device type
     * @param filters the filters of the search
     */
    public DeviceSearchModel(ProvidedService mainService, Set<SensorServiceFilter> filters)
    {
        this.mainService = mainService;
        this.filters = filters;
    }

    /**
     * @return the main service of the device type
     */
    public ProvidedService getMainService()
    {
        return mainService;
    }

    /**
     * @return the filters of the search
     */
    public Set<SensorServiceFilter> getFilters()
    {
        return filters;
    }
}
