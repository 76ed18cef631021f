/*
 * Carries a sensor's name, serial number and firmware version as an immutable Serializable value,
 * so it can be put in an intent extra and read back on another screen.
 */
package com.lorvidex.micoach.sensor.batelli.models;

import java.io.Serializable;

/**
 * What the watch's screens need to know of a paired sensor: its name and what its device
 * information told. It travels in the "device_intent_name" extra.
 */
public class DeviceInfo implements Serializable {

    /**
     * Fixed, so instances written by one build of the class still deserialize after compatible
     * changes to it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as passed, with no null check.
     */
    private final String name;

    private final String serialNumber;

    private final String firmwareVersion;

    /**
     * Constructor. The screens show the name, serial and firmware; the identity values are not kept.
     * @param address the Bluetooth address
     * @param connectionType the connection type of the sensor
     * @param serviceId the id of the sensor service that found the sensor
     * @param name the name
     * @param serialNumber the serial number, null when not known
     * @param firmwareVersion the firmware version, null when not known
     */
    public DeviceInfo(String address, int connectionType, int serviceId, String name, String serialNumber,
            String firmwareVersion) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the serial number, null when not known
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the firmware version, null when not known
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
