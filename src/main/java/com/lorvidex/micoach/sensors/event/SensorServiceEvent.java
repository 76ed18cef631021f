/*
 * Lists the events a sensor service reports, each tied to one of two action strings: the SERVICE_
 * constants share the service action and the SENSOR_ constants share the sensor action. getExtra
 * gives the constant's name, and findByExtra turns such a name back into the constant.
 */
package com.lorvidex.micoach.sensors.event;

import java.util.Arrays;
import java.util.Iterator;

public enum SensorServiceEvent
{
    /**
     * All five SERVICE_ constants use the same action, so a receiver that filters by action gets
     * each of them and must tell them apart by getExtra.
     */
    SERVICE_SEARCHING_STARTED("com.lorvidex.micoach.ACTION_SERVICE_EVENT"), 
    SERVICE_SEARCHING_FINISHED("com.lorvidex.micoach.ACTION_SERVICE_EVENT"),
    SERVICE_STOPPED("com.lorvidex.micoach.ACTION_SERVICE_EVENT"),
    SERVICE_STARTED("com.lorvidex.micoach.ACTION_SERVICE_EVENT"), 
    SERVICE_ERROR("com.lorvidex.micoach.ACTION_SERVICE_EVENT"),
    
    SENSOR_STARTED("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_LOST("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_STOPPED("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_FOUND("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_NOT_FOUND("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_DATA("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_ERROR("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_FIRMWARE_NOT_MATCH("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_REBOOT("com.lorvidex.micoach.ACTION_SENSOR_EVENT"),
    SENSOR_SYNC_STARTED("com.lorvidex.micoach.ACTION_SENSOR_EVENT");
    
    private final String action;

    private SensorServiceEvent(String action)
    {
        this.action = action;
    }

    public String getAction()
    {
        return action;
    }
    
    /**
     * No toString override exists here, so the name is returned; for example, SENSOR_LOST yields
     * "SENSOR_LOST".
     */
    public String getExtra()
    {
        return toString();
    }

    /**
     * Scans the constants in declaration order and returns the first exact, case-sensitive name
     * match, or null for an unknown or null name.
     */
    public static SensorServiceEvent findByExtra(String name)
    {
        SensorServiceEvent result = null;
        Iterator<SensorServiceEvent> iterator = Arrays.asList(SensorServiceEvent.values()).iterator();

        // The result == null test stops the scan as soon as a match is set.
        while (result == null && iterator.hasNext())
        {
            SensorServiceEvent ev = iterator.next();
            if (ev.getExtra().equals(name))
            {
                result = ev;
            }
        }
        return result;
    }
}
