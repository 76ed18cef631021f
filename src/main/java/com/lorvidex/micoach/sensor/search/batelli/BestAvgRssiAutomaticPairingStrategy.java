/*
 * Pairs with the sensor that has the highest average signal strength among those heard during a
 * timed discovery. startAutomaticPairing schedules the end of the first 8-second round on a fresh
 * Timer, while onRssiChanged feeds readings from matching sensors into the adapter. When the round
 * ends with readings, the best sensor is chosen and pairing starts on the Handler's thread.
 * Otherwise discovery restarts for a second round, which ends in either pairing or sensorNotFound.
 * The timer field, guarded by the object lock, marks a live attempt, and cancelAutomaticPairing
 * nulls it so the first-round task does nothing.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * This strategy will grab sensor with best average RSSI from two round's
 * list of found sensors.
 */
public class BestAvgRssiAutomaticPairingStrategy extends AbstractAutomaticPairingStrategy {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(BestAvgRssiAutomaticPairingStrategy.class);
    /**
     * Only sensors whose name equals this string are ranked; every reading is still passed to the
     * superclass first.
     */
    private static final String NAME_FILTER = "FIT SMART";
    /**
     * Length of each round, so an attempt with no matching readings takes two rounds, 16 seconds
     * in all.
     */
    private static final long SEARCH_TASK_DELAY_IN_MS = 8000;
    
    /**
     * Kept so the second round can restart discovery with the same filters the attempt began with.
     */
    private Set<SensorServiceFilter> sensorServiceFilter;
    /**
     * Non-null only while an attempt is live; start, cancel and the first-round task read or
     * change it under this object's lock.
     */
    private Timer timer;

    /**
     * Sensor selection, pairing and not-found reports are posted here, so they run on this
     * Handler's thread rather than the Timer thread.
     */
    @Inject
    private Handler handler;

    @Inject
    private SensorWithRssiAdapter sensorWithRssiAdapter;

    /**
     * A new task is built each time because a TimerTask can be scheduled only once.
     */
    private TimerTask getEndFirstRoundSearchingTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A cancel clears the timer under the same lock: nothing is chosen then.
                synchronized (BestAvgRssiAutomaticPairingStrategy.this) {
                    if (timer != null) {
                        SensorHelper.stopDiscovery(context);
                        if (sensorWithRssiAdapter.size() != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The best sensor is looked up again when the runnable runs,
                                    // not reused from the size check.
                                    setSensor(sensorWithRssiAdapter.getBestRssiSensor());
                                    startPair();
                                }
                            });
                        } else {
                            // The adapter is not cleared here, so the second round ranks readings
                            // from both rounds together.
                            SensorHelper.startDiscovery(context, sensorServiceFilter);
                            timer.schedule(getEndSecondRoundSearchingTask(), SEARCH_TASK_DELAY_IN_MS);
                        }
                    }
                }
                // Only marks this one-shot task as cancelled; the Timer keeps running so the
                // second-round task can still fire.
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
                // Null only when no matching reading arrived in either round.
                Sensor sensor = sensorWithRssiAdapter.getBestRssiSensor();
                if (sensor != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setSensor(sensorWithRssiAdapter.getBestRssiSensor());
                            startPair();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sensorNotFound();
                        }
                    });
                }
                this.cancel();
            }
        };
        return task;
    }

    public BestAvgRssiAutomaticPairingStrategy(Context context, AutomaticPairingListener listener, int deviceTypeInt,
            DeviceSearchModelFactory searchModelFactory) {
        super(context, listener, deviceTypeInt, searchModelFactory);
        // Fields are injected only after the super constructor returns, so the Handler and adapter
        // are unset while it runs.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    public synchronized void startAutomaticPairing(Set<SensorServiceFilter> sensorServiceFilter) {
        super.startAutomaticPairing(sensorServiceFilter);
        if (timer != null) {
            // A cancelled Timer drops the rounds of the last attempt and ends its thread.
            timer.cancel();
        }
        // Each attempt ranks only its own readings.
        sensorWithRssiAdapter = new SensorWithRssiAdapter();
        this.sensorServiceFilter = sensorServiceFilter;
        timer = new Timer();
        timer.schedule(getEndFirstRoundSearchingTask(), SEARCH_TASK_DELAY_IN_MS);
    }

    @Override
    public void onRssiChanged(Sensor sensor, int rssi) {
        super.onRssiChanged(sensor, rssi);
        if (NAME_FILTER.equals(sensor.getName())) {
            LOGGER.debug("Device updated: " + sensor.getName() + " " + sensor.getSerialNumber() + " Rssi: " + rssi);
            // Readings are grouped by sensor address inside the adapter, not by name.
            sensorWithRssiAdapter.update(sensor, rssi);
        }
    }

    /**
     * Synchronized so the sensor chosen on the Handler thread is written under the same lock that
     * start and cancel use.
     */
    private synchronized void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public synchronized void cancelAutomaticPairing() {
        super.cancelAutomaticPairing();
        if (timer != null) {
            timer.cancel();
            // Setting the field to null is what makes a first-round task that is already running
            // skip its work.
            timer = null;
        }
    }

    @Override
    public void sensorFound(Sensor sensor) {
        // Only logs; the choice of sensor comes from RSSI updates alone.
        LOGGER.debug("Device found: " + sensor.getName() + " " + sensor.getSerialNumber());

    }

}
