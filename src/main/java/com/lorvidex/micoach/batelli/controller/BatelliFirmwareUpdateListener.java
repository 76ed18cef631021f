package com.lorvidex.micoach.batelli.controller;

/**
 * Follows a firmware update started with {@link BatelliController#updateFirmware}.
 */
public interface BatelliFirmwareUpdateListener {

    /**
     * Called when the update has finished.
     * 
     * @param success true if the watch took the new firmware
     */
    void onFirmwareUpdateFinish(boolean success);

    /**
     * Called while the firmware is sent.
     * 
     * @param progress the part sent, from 0 to 1
     */
    void onFirmwareUpdateProgress(float progress);
}
