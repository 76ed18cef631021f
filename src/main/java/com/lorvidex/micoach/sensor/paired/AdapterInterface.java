/*
 * Callback the adapter's sync button calls when no sync is running.
 */
package com.lorvidex.micoach.sensor.paired;

public interface AdapterInterface {

    void syncButtonPressed();
}
