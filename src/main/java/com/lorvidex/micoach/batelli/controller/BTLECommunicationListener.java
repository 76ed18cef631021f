package com.lorvidex.micoach.batelli.controller;

/**
 * Carries the characteristic traffic that {@link BatelliController} asks for to the Bluetooth LE
 * connection with the watch. Characteristics are named by their UUID strings.
 */
public interface BTLECommunicationListener {

    /**
     * Writes the data to the characteristic, with a response.
     * 
     * @param characteristicUUID the characteristic
     * @param data the data
     */
    void writeCharacteristics(String characteristicUUID, byte[] data);

    /**
     * Writes the data to the characteristic, without a response.
     * 
     * @param characteristicUUID the characteristic
     * @param data the data
     */
    void writeCharacteristicsWithoutResponse(String characteristicUUID, byte[] data);

    /**
     * Reads the value of the characteristic; it goes back through
     * {@link BatelliController#didUpdateCharacteristics(byte[], String)}.
     * 
     * @param characteristicUUID the characteristic
     */
    void readValueFromCharacteristic(String characteristicUUID);
}
