/*
 * Builds an app-local broadcast for each sensor-service event or data sample and sends it through
 * the application context. Each intent takes its action from the event or the provided service.
 * Its extras use the public keys below so a receiver can read them back: service events carry an
 * event name and a service id, sensor events carry an event name, the sensor and an optional
 * error, and data broadcasts carry the provided service, the sensor and the data. All three paths
 * end in send, which limits delivery to this app's package.
 */
package com.lorvidex.micoach.sensors.sensor.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.event.SensorServiceEvent;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.google.inject.Inject;

/**
 * Broadcasts the events and data of the sensor services within the app. A
 * SensorServiceBroadcastReceiver reads them with the extra keys below.
 * 
 */
public class SensorServiceBroadcaster {

	/**
	 * Extra key of the event name ({@link SensorServiceEvent#getExtra()}).
	 */
	public static final String EXTRA_EVENT = "com.lorvidex.micoach.EXTRA_EVENT";

	/**
	 * Extra key of the id of the service that sent a service event.
	 */
	public static final String EXTRA_SERVICE_ID = "com.lorvidex.micoach.EXTRA_SERVICE_ID";

	/**
	 * Extra key of the sensor.
	 */
	public static final String EXTRA_SENSOR = "com.lorvidex.micoach.EXTRA_SENSOR";

	/**
	 * Extra key of the provided service that data belongs to ({@link ProvidedService#getExtra()}).
	 */
	public static final String EXTRA_PROVIDED_SERVICE = "com.lorvidex.micoach.EXTRA_PROVIDED_SERVICE";

	/**
	 * Extra key of the data or of the error.
	 */
	public static final String EXTRA_DATA = "com.lorvidex.micoach.EXTRA_DATA";

	/**
	 * Application context.
	 */
	private final Context context;

	/**
	 * Creates the broadcaster.
	 * 
	 * @param context
	 *            a context of the app
	 */
	@Inject
	public SensorServiceBroadcaster(final Context context) {
		// Keeps the application context rather than the one passed in, so an activity or service
		// context given here is not held for the broadcaster's lifetime.
		this.context = context.getApplicationContext();
	}

	/**
	 * Broadcasts a service event.
	 * 
	 * @param event
	 *            a SERVICE_ event
	 * @param serviceId
	 *            id of the service
	 */
	public void broadcastServiceEvent(final SensorServiceEvent event, final int serviceId) {
		// Service events carry no sensor or data extra, so a receiver tells them apart by the
		// action and EXTRA_EVENT.
		send(new Intent(event.getAction()).putExtra(EXTRA_EVENT, event.getExtra()).putExtra(EXTRA_SERVICE_ID, serviceId));
	}

	/**
	 * Broadcasts a sensor event.
	 * 
	 * @param event
	 *            a SENSOR_ event
	 * @param sensor
	 *            the sensor, may be null
	 */
	public void broadcastSensorEvent(final SensorServiceEvent event, final Sensor sensor) {
		// Delegates with a null error, so EXTRA_DATA is still put but holds null on plain sensor
		// events.
		broadcastSensorEvent(event, sensor, null);
	}

	/**
	 * Broadcasts a sensor event with its error.
	 * 
	 * @param event
	 *            a SENSOR_ event, e.g. SENSOR_ERROR or SENSOR_NOT_FOUND
	 * @param sensor
	 *            the sensor, may be null
	 * @param error
	 *            the error, may be null
	 */
	public void broadcastSensorEvent(final SensorServiceEvent event, final Sensor sensor, final ErrorData error) {
		// EXTRA_DATA holds the error here, and data broadcasts use the same key for samples, so a
		// receiver must check the action before reading it.
		send(new Intent(event.getAction()).putExtra(EXTRA_EVENT, event.getExtra()).putExtra(EXTRA_SENSOR, sensor)
				.putExtra(EXTRA_DATA, error));
	}

	/**
	 * Broadcasts data of a sensor.
	 * 
	 * @param service
	 *            the provided service the data belongs to
	 * @param sensor
	 *            the sensor
	 * @param data
	 *            the data
	 */
	public void broadcastSensorData(final ProvidedService service, final Sensor sensor, final Parcelable data) {
		// The action comes from the provided service, so each kind of data can be received on its
		// own action.
		send(new Intent(service.getAction()).putExtra(EXTRA_PROVIDED_SERVICE, service.getExtra())
				.putExtra(EXTRA_SENSOR, sensor).putExtra(EXTRA_DATA, data));
	}

	/**
	 * Sends a broadcast to the app's own receivers.
	 * 
	 * @param intent
	 *            the broadcast
	 */
	private void send(final Intent intent) {
		// Setting the package limits delivery to receivers of this app, so other apps registered
		// for the same action get nothing.
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
