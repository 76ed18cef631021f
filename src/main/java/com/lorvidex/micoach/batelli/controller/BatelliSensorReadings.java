/*
 * Four integer readings, set by the second constructor and read by the getters; there is no
 * setter.
 */
package com.lorvidex.micoach.batelli.controller;

/**
 * One set of readings: from the watch in a downloaded session or live, or from the app to the watch
 * in dual mode. The values keep the watch's units; the native side sets the fields.
 */
public class BatelliSensorReadings {

    /**
     * After the no-argument constructor, all four stay 0 until they are filled.
     */
    private int heartRate;
    private int speed;
    private int distance;
    private int strideRate;

    /**
     * Creates readings for the native side to fill.
     */
    public BatelliSensorReadings() {
    }

    /**
     * Creates readings.
     * 
     * @param heartRate the heart rate
     * @param speed the speed
     * @param distance the distance
     * @param strideRate the stride rate
     */
    public BatelliSensorReadings(int heartRate, int speed, int distance, int strideRate) {
        // The arguments are positional ints in the order heart rate, speed, distance, stride rate.
        // Swapping two of them still compiles, so check the order at each call.
        this.heartRate = heartRate;
        this.speed = speed;
        this.distance = distance;
        this.strideRate = strideRate;
    }

    /**
     * @return the heart rate
     */
    public int getHeartRate() {
        return heartRate;
    }

    /**
     * @return the speed
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * @return the distance
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @return the stride rate
     */
    public int getStrideRate() {
        return strideRate;
    }
}
