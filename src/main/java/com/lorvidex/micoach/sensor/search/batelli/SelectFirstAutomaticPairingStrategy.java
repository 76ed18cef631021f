/*
 * Pairs with the first sensor reported as found, searching in up to two 10-second rounds.
 * startAutomaticPairing clears the started flag, replaces any old Timer and schedules the end of
 * round one. That task restarts discovery and schedules round two, and round two ends by posting
 * sensorNotFound to the Handler. sensorFound stops discovery, drops the timer so no later round
 * fires, stores the sensor and starts pairing at most once per attempt.
 */
package com.lorvidex.micoach.sensor.search.batelli;

import android.content.Context;
import android.os.Handler;

import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensor.search.controller.DeviceSearchModelFactory;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.google.inject.Inject;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.RoboGuice;

/**
 * This strategy will grab first found sensor.
 */
public class SelectFirstAutomaticPairingStrategy extends AbstractAutomaticPairingStrategy {

    /**
     * Non-null while rounds are still pending; sensorFound and cancel set it to null under the
     * object lock.
     */
    private Timer timer;
    private Set<SensorServiceFilter> sensorServiceFilter;
    private static final long SEARCH_TASK_DELAY_IN_MS = 10000;
    /**
     * Stops repeated sensorFound calls in one attempt from starting pairing again; each start
     * resets it.
     */
    private boolean pairingProcessStarted;

    @Inject
    private Handler handler;

    public SelectFirstAutomaticPairingStrategy(Context context, AutomaticPairingListener listener, int deviceTypeInt,
            DeviceSearchModelFactory searchModelFactory) {
        super(context, listener, deviceTypeInt, searchModelFactory);
        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    public synchronized void startAutomaticPairing(Set<SensorServiceFilter> sensorServiceFilter) {
        super.startAutomaticPairing(sensorServiceFilter);
        pairingProcessStarted = false;
        if (timer != null) {
            // Cancelling the old Timer drops the rounds still pending from an earlier attempt.
            timer.cancel();
        }
        this.sensorServiceFilter = sensorServiceFilter;
        timer = new Timer();
        timer.schedule(getEndFirstRoundSearchingTask(), SEARCH_TASK_DELAY_IN_MS);
    }

    private TimerTask getEndFirstRoundSearchingTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A sensor found or a cancel clears the timer under the same lock: the search is
                // then over and no second round starts.
                synchronized (SelectFirstAutomaticPairingStrategy.this) {
                    if (timer != null) {
                        SensorHelper.stopDiscovery(context);
                        // Discovery is stopped and started again so the second round searches
                        // afresh with the same filters.
                        SensorHelper.startDiscovery(context, sensorServiceFilter);
                        timer.schedule(getEndSecondRoundSearchingTask(), SEARCH_TASK_DELAY_IN_MS);
                    }
                }
                this.cancel();
            }
        };
        return task;
    }

    private TimerTask getEndSecondRoundSearchingTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SensorHelper.stopDiscovery(context);
                // The not-found report runs on the Handler's thread, not on the Timer thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sensorNotFound();
                    }
                });
                this.cancel();
            }
        };
        return task;
    }

    @Override
    public synchronized void sensorFound(Sensor sensor) {
        // Discovery is stopped on every call, including repeat calls after pairing has begun.
        SensorHelper.stopDiscovery(context);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A later call still replaces the stored sensor, but the flag keeps startPair from running
        // again.
        this.sensor = sensor;
        if (!pairingProcessStarted) {
            pairingProcessStarted = true;
            startPair();
        }
    }

    @Override
    public synchronized void cancelAutomaticPairing() {
        super.cancelAutomaticPairing();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
