/*
 * Passes the sensor service's connection broadcasts on to one SensorConnectionListener. Any event
 * for a sensor that doesn't provide BATELLI_SERVICE is dropped. The listener must be set first,
 * and until then every event is dropped rather than failing. The watch's sync start is what the
 * listener hears as ready, and both not-found and error broadcasts reach onSensorNotFound.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Follows the FIT SMART watch's connection for the sync service: once registered, the watch's
 * start, readiness, stop and failures reach the {@link SensorConnectionListener}. Other sensors'
 * events are left out.
 */
public class SensorConnectionHelper extends SensorServiceBroadcastReceiver {

    /**
     * Follows the watch's connection.
     */
    public interface SensorConnectionListener {

        /**
         * The watch is paired and takes requests.
         *
         * @param sensor the watch
         */
        void onSensorReady(Sensor sensor);

        /**
         * The watch is connected.
         *
         * @param sensor the watch
         */
        void onSensorStarted(Sensor sensor);

        /**
         * The watch was stopped.
         *
         * @param sensor the watch
         */
        void onSensorStopped(Sensor sensor);

        /**
         * The watch could not be reached or refused.
         *
         * @param sensor the watch
         * @param errorData why
         */
        void onSensorNotFound(Sensor sensor, ErrorData errorData);
    }

    private SensorConnectionListener listener;

    /**
     * @param listener receives the watch's connection events
     */
    public void setListener(SensorConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void sensorStarted(Sensor sensor) {
        if (isWatch(sensor)) {
            listener.onSensorStarted(sensor);
        }
    }

    @Override
    public void sensorSyncStarted(Sensor sensor) {
        if (isWatch(sensor)) {
            // The sensor service's sync start is reported as the watch being ready for requests.
            listener.onSensorReady(sensor);
        }
    }

    @Override
    public void sensorStopped(Sensor sensor) {
        if (isWatch(sensor)) {
            listener.onSensorStopped(sensor);
        }
    }

    @Override
    public void sensorNotFound(Sensor sensor, ErrorData error) {
        if (isWatch(sensor)) {
            listener.onSensorNotFound(sensor, error);
        }
    }

    @Override
    public void sensorError(Sensor sensor, ErrorData error) {
        if (isWatch(sensor)) {
            // An error is reported the same way as not-found, so the listener can tell the two
            // apart only by the ErrorData.
            listener.onSensorNotFound(sensor, error);
        }
    }

    private boolean isWatch(Sensor sensor) {
        // A null listener or a null sensor turns every handler into a no-op.
        return listener != null && sensor != null && sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE);
    }
}
