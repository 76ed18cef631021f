package com.lorvidex.micoach.batelli.controller;

/**
 * Follows a write started with {@link BatelliController#writeCalibrationFactor}.
 */
public interface BatelliWriteCalibrationFactorListener {

    /**
     * Called when the calibration factor has been written.
     * 
     * @param success true if the watch took it
     */
    void onWriteCalibrationFactorFinish(boolean success);
}
