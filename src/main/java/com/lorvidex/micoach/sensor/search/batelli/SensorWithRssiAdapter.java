/*
 * Keeps one running average of RSSI for each sensor address and returns the sensor with the
 * highest average. update finds an entry by address with a linear scan and either adds the reading
 * to that entry's average or appends a new entry. getBestRssiSensor scans every entry for the
 * highest average.
 */
package com.lorvidex.micoach.sensor.search.batelli;

import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SensorWithRssiAdapter {

    private List<SensorWithRssi> sensorWithRssiList = new ArrayList<SensorWithRssi>();

    public void update(Sensor sensor, int rssi) {
        // Matching is by address, so separate Sensor objects with the same address share one
        // entry, and the first object seen is the one kept.
        SensorWithRssi swt = searchForSensor(sensor.getAddress());
        if (swt != null) {
            swt.updateAvgRssi(rssi);
        } else {
            // The first reading becomes the average, with a count of one.
            sensorWithRssiList.add(new SensorWithRssi(sensor, rssi));
        }
    }

    public int size() {
        return sensorWithRssiList.size();
    }

    public Sensor getBestRssiSensor() {
        SensorWithRssi bestSensorWithRssi = null;
        for (SensorWithRssi swr : sensorWithRssiList) {
            if (bestSensorWithRssi == null) {
                bestSensorWithRssi = swr;
            } else if (swr.avgRssi > bestSensorWithRssi.getAvgRssi()) {
                bestSensorWithRssi = swr;
            }
        }
        // Returns null when no reading has been recorded.
        return (bestSensorWithRssi != null) ? bestSensorWithRssi.getSensor() : null;
    }

    private SensorWithRssi searchForSensor(String address) {
        Iterator<SensorWithRssi> iterator = sensorWithRssiList.iterator();
        SensorWithRssi foundSensor = null;

        // The scan stops at the first match; update never adds a second entry for the same
        // address.
        while (iterator.hasNext() && (foundSensor == null)) {
            SensorWithRssi sensorWithRssi = iterator.next();
            if (sensorWithRssi.getSensor().getAddress().equals(address)) {
                foundSensor = sensorWithRssi;
            }
        }
        return foundSensor;
    }

    private class SensorWithRssi {

        private Sensor sensor;
        private int avgRssi;
        private int readingCounter;

        public SensorWithRssi(Sensor sensor, int rssi) {
            this.sensor = sensor;
            avgRssi = rssi;
            readingCounter = 1;
        }

        public Sensor getSensor() {
            return sensor;
        }

        public int getAvgRssi() {
            return avgRssi;
        }

        public void updateAvgRssi(int rssi) {
            // Rebuilds the running sum from the truncated average: an average of -60 over one
            // reading plus a new -65 gives a sum of -125 and a count of 2, so the new average is
            // -62, because int division truncates toward zero.
            int sum = avgRssi * readingCounter + rssi;
            readingCounter++;
            avgRssi = sum / readingCounter;
        }

    }
}
