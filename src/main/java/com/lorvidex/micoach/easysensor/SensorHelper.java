/*
 * Wraps each sensor-service call in a SensorServiceTask that is posted to the main looper, so
 * callers on any thread return at once and the call happens later on the main thread. When the
 * task runs, it injects the service and the broadcaster from the application's injector. It
 * enables the service for starts and searches, and runs its call only if the service then reports
 * enabled. An enable failure is logged and broadcast as a sensor error carrying the task's sensor,
 * which is null for searches, and the call is dropped.
 */
package com.lorvidex.micoach.easysensor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.event.SensorServiceEvent;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.sensors.sensor.broadcast.SensorServiceBroadcaster;
import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * Asks the app's sensor service (the one that is injected as SensorService) to search and to start
 * and stop sensors. It may be called from any thread: the work runs on the main thread. Searches
 * and starts enable the service first; when that fails (Bluetooth off), SENSOR_ERROR is broadcast
 * with error code {@link ErrorData#BLUETOOTH_DISABLED}. Stops act only on an enabled service.
 * 
 */
public final class SensorHelper {

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SensorHelper.class.getSimpleName());

	/**
	 * Utility class.
	 */
	private SensorHelper() {
	}

	/**
	 * Starts a sensor.
	 * 
	 * @param context
	 *            a context of the app
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service to start
	 */
	public static void startSensor(final Context context, final Sensor sensor, final ProvidedService service) {
		new SensorServiceTask(context, sensor, true) {

			@Override
			protected void run(final SensorService sensorService) {
				sensorService.startSensor(sensor, service);
			}
		}.post();
	}

	/**
	 * Stops a sensor; a null sensor is ignored.
	 * 
	 * @param context
	 *            a context of the app
	 * @param sensor
	 *            the sensor, may be null
	 */
	public static void stopSensor(final Context context, final Sensor sensor) {
		// A null sensor posts nothing, so neither a task nor a broadcast follows.
		if (sensor != null) {
			new SensorServiceTask(context, sensor, false) {

				@Override
				protected void run(final SensorService sensorService) {
					sensorService.stopSensor(sensor);
				}
			}.post();
		}
	}

	/**
	 * Starts a search; a running one is stopped first.
	 * 
	 * @param context
	 *            a context of the app
	 * @param filters
	 *            kinds of sensors to report
	 */
	public static void startDiscovery(final Context context, final Set<SensorServiceFilter> filters) {
		// No sensor is given, so an enable failure is broadcast with a null sensor.
		new SensorServiceTask(context, null, true) {

			@Override
			protected void run(final SensorService sensorService) {
				sensorService.startSearch(filters);
			}
		}.post();
	}

	/**
	 * Stops the search.
	 * 
	 * @param context
	 *            a context of the app
	 */
	public static void stopDiscovery(final Context context) {
		// enable is false: when the service is not enabled, the stop is skipped, and the service
		// is never enabled for it.
		new SensorServiceTask(context, null, false) {

			@Override
			protected void run(final SensorService sensorService) {
				sensorService.stopSearch();
			}
		}.post();
	}

	/**
	 * A task on the sensor service, run on the main thread. The service and the broadcaster are
	 * injected when it runs.
	 */
	private abstract static class SensorServiceTask implements Runnable {

		/**
		 * The app's sensor service.
		 */
		@Inject
		private SensorService sensorService;

		/**
		 * Broadcaster of the error when the service cannot be enabled.
		 */
		@Inject
		private SensorServiceBroadcaster broadcaster;

		/**
		 * Application context.
		 */
		private final Context applicationContext;

		/**
		 * The sensor the task is about, may be null.
		 */
		private final Sensor sensor;

		/**
		 * True to enable the service first, false to run only on an enabled service.
		 */
		private final boolean enable;

		/**
		 * Creates the task.
		 * 
		 * @param context
		 *            a context of the app
		 * @param sensor
		 *            the sensor the task is about, may be null
		 * @param enable
		 *            true to enable the service first, false to run only on an enabled service
		 */
		SensorServiceTask(final Context context, final Sensor sensor, final boolean enable) {
			// Only the application context is kept, so the posted task holds no reference to the
			// caller's context; the injector is looked up from it at run time.
			this.applicationContext = context.getApplicationContext();
			this.sensor = sensor;
			this.enable = enable;
		}

		/**
		 * Posts the task to the main thread.
		 */
		void post() {
			// A new Handler on the main looper is made each time; the task runs after the main
			// thread's pending messages, not during this call.
			new Handler(Looper.getMainLooper()).post(this);
		}

		@Override
		public void run() {
			// Fields are injected here on the main thread, just before use, not in the constructor
			// on the caller's thread.
			RoboGuice.getInjector(applicationContext).injectMembers(this);
			try {
				if (enable) {
					sensorService.enableService();
				}
			} catch (IllegalStateException e) {
				LOG.error("Sensor service cannot be enabled: {}", e.getMessage());
				broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
						ErrorData.BLUETOOTH_DISABLED, e.getMessage()));
				// Returns before the isEnabled check, so the task body never runs after a failed
				// enable.
				return;
			}
			// Guards both paths: stops run only on an already enabled service, and a start runs
			// only if enableService left the service enabled.
			if (sensorService.isEnabled()) {
				run(sensorService);
			}
		}

		/**
		 * Runs the task.
		 * 
		 * @param sensorService
		 *            the enabled sensor service
		 */
		protected abstract void run(SensorService sensorService);
	}
}
