/*
 * Holder for the array of readings of one session.
 */
package com.lorvidex.micoach.batelli.controller;

/**
 * One workout recorded on the Batelli (FIT SMART) watch, as downloaded by
 * {@link BatelliController#downloadAllSession()}. The native side fills it.
 */
public class BatelliSession {

    private BatelliSensorReadings[] sensorReadings;

    /**
     * @return the readings recorded in the session, in order
     */
    public BatelliSensorReadings[] getSensorReadings() {
        // Returns the array itself, not a copy, and null until it is filled.
        return sensorReadings;
    }
}
