/*
 * Names the kinds of data a sensor can provide. Every constant shares one data-event action and
 * uses its name as the extra, and fromString maps that name back to the constant.
 */
package com.lorvidex.micoach.sensors.sensor;

public enum ProvidedService
{
    DISCOVERY,
    BATTERY,
    RSSI,
    HEART_RATE,
    STRIDE,
    JUMP,
    CUT,
    SHUTTLE,
    REACTION,
    SESSION_LIST,
    SESSION_TRANSFER,
    DEVICE_INFO,
    LOCATION,
    WRIST_STRIDE,
    PEDOMETER_ACTIVITY,
    BATELLI_SERVICE,
    PAIRING,
    BATELLI_UPLOAD_USER_CONFIG,
    BATELLI_UPLOAD_WORKOUT,
    BATELLI_SESSION_DOWNLOAD,
    BATELLI_SYNC_PROGRESS_CHANGE,
    BATELLI_DUAL_MODE_SERVICE,
    BATELLI_DUAL_MODE_EVENT,
    BATELLI_DELETE_SESSIONS,
    BATELLI_SESSION_DELETE_FINISHED,
    BATELLI_FINISH_SYNC,
    FIRMWARE_UPDATE,
    BATELLI_BACKGROUND_SYNC;

    /**
     * Each constant returns this same action, so only getExtra tells the services apart.
     */
    public String getAction()
    {
        return "com.lorvidex.micoach.ACTION_SENSOR_DATA_EVENT";
    }

    public String getExtra()
    {
        return toString();
    }


    /**
     * Unlike valueOf, which throws, this returns null for a null or unmatched value; the match is
     * exact and case-sensitive, so "heart_rate" gives null.
     */
    public static ProvidedService fromString(String value)
    {
        ProvidedService result=null;
        for (ProvidedService s : ProvidedService.values())
        {
            if (s.toString().equals(value))
            {
                result = s;
                break;
            }
        }
        return result;
    }
}
