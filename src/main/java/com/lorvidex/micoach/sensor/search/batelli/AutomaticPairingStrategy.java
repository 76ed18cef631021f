package com.lorvidex.micoach.sensor.search.batelli;

import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.Set;

/**
 * Drives discovery and pairing without the user choosing a device, and reports progress through
 * AutomaticPairingListener. Every startAutomaticPairing needs a matching cancelAutomaticPairing,
 * which in AbstractAutomaticPairingStrategy releases the wake lock and unregisters.
 */
public interface AutomaticPairingStrategy
{
    /**
     * This interface is used to communicate with the BatelliPairingActivity.
     */
    public interface AutomaticPairingListener
    {
        /**
         * Called when the pairing of the discovered device has begun.
         */
        public void onPairingStarted();

        /**
         * Called when the syncing of the device has begun.
         */
        public void onSyncingStarted();

        /**
         * Called when the pairing has finished, and the activity could finish its work.
         * 
         * @param model The paired sensor.
         */
        public void onAutomaticPairingFinished(Sensor model);

        /**
         * Called when there is no device found.
         */
        public void onNoDeviceFound();

        /**
         * Called when there was an error during the pairing or the sync of the device.
         */
        public void onPairingOrSyncFailed();
    }

    /**
     * Starts looking for the bluetooth device/s.
     */
    public void startAutomaticPairing(Set<SensorServiceFilter> sensorServiceFilter);

    /**
     * Cancels the searching for the devices.
     */
    public void cancelAutomaticPairing();
}
