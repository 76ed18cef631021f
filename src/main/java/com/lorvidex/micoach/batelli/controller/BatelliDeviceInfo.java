/*
 * Holds the six Device Information strings of one watch. setValues writes all six together and the
 * getters return them unchanged, so a reader sees either the initial nulls or the set stored most
 * recently. There is no setter for a single field.
 */
package com.lorvidex.micoach.batelli.controller;

/**
 * The Device Information of a Batelli (FIT SMART) watch. All values are null until set.
 */
public class BatelliDeviceInfo {

    /**
     * Only setValues writes these fields, and nothing here parses or checks them, so an empty or
     * null string is kept as given.
     */
    private String manufacturerName;
    private String modelNumber;
    private String serialNumber;
    private String hardwareRevision;
    private String firmwareRevision;
    private String softwareRevision;

    /**
     * Sets all the values.
     * 
     * @param manufacturerName the manufacturer name
     * @param modelNumber the model number
     * @param serialNumber the serial number
     * @param hardwareRevision the hardware revision
     * @param firmwareRevision the firmware revision
     * @param softwareRevision the software revision
     */
    public void setValues(String manufacturerName, String modelNumber, String serialNumber, String hardwareRevision,
            String firmwareRevision, String softwareRevision) {
        // Replaces every field at once: to change one value, pass the current values back for the
        // other five.
        this.manufacturerName = manufacturerName;
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
        this.hardwareRevision = hardwareRevision;
        this.firmwareRevision = firmwareRevision;
        this.softwareRevision = softwareRevision;
    }

    /**
     * @return the manufacturer name
     */
    public String getManufacturerName() {
        return manufacturerName;
    }

    /**
     * @return the model number
     */
    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * @return the serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the hardware revision
     */
    public String getHardwareRevision() {
        return hardwareRevision;
    }

    /**
     * @return the firmware revision, in the form of {@code BatelliDataProvider.getBatelliFirmwareVersion()}
     */
    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    /**
     * @return the software revision
     */
    public String getSoftwareRevision() {
        return softwareRevision;
    }
}
