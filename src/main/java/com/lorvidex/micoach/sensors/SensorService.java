package com.lorvidex.micoach.sensors;

import android.os.Parcelable;

import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.Set;

/**
 * A sensor service: it searches for sensors, starts and stops them and sends them data. What it
 * finds and receives is broadcast, and a SensorServiceBroadcastReceiver hands it on. Every
 * operation but the queries needs an enabled service.
 * 
 */
public interface SensorService {

	/**
	 * Enables the service.
	 * 
	 * @throws IllegalStateException
	 *             when Bluetooth is unavailable or off
	 */
	void enableService();

	/**
	 * Disables the service.
	 * 
	 * @throws IllegalStateException
	 *             when Bluetooth is unavailable or a search runs
	 */
	void disableService();

	/**
	 * Starts a search for the sensors that pass the filters.
	 * 
	 * @param filters
	 *            kinds of sensors to report
	 */
	void startSearch(Set<SensorServiceFilter> filters);

	/**
	 * @return true while a search runs
	 */
	boolean isDiscoveryInProgress();

	/**
	 * Stops the search.
	 */
	void stopSearch();

	/**
	 * Starts a sensor for one of its services.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service to start
	 */
	void startSensor(Sensor sensor, ProvidedService service);

	/**
	 * @return the sensors that run
	 */
	Set<Sensor> getRunningSensors();

	/**
	 * Sends data to a running sensor.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service the data is for
	 * @param data
	 *            the data
	 */
	void sendData(Sensor sensor, ProvidedService service, Parcelable data);

	/**
	 * Stops a sensor.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	void stopSensor(Sensor sensor);

	/**
	 * Stops every sensor.
	 */
	void stopAllSensors();

	/**
	 * @return the id that the service's broadcasts carry
	 */
	int getServiceId();

	/**
	 * @return true when the device has what the service needs
	 */
	boolean isAvailable();

	/**
	 * @return true when the service is enabled
	 */
	boolean isEnabled();
}
