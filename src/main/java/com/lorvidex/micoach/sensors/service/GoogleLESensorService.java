package com.lorvidex.micoach.sensors.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Parcelable;

import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.btle.BluetoothLESensorManager;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.RssiData;
import com.lorvidex.micoach.sensors.event.SensorServiceEvent;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.sensors.sensor.broadcast.SensorServiceBroadcaster;
import com.google.inject.Inject;

import de.akquinet.android.androlog.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for initialize sensors.
 * 
 */
public class GoogleLESensorService implements SensorService, GoogleLESensorFoundListener {

	/**
	 * Google service id.
	 */
	private static final int GOOGLE_SERVICE_ID = 2349587;

	/**
	 * Information about uncompleted search.
	 */
	private static final String ERROR_BLUETOOTH_SEARCHING_NOT_STOPPED = "Bluetooth searching is not stopped.";

	/**
	 * Error message that informs about disabled service.
	 */
	private static final String ERROR_SERVICE_NOT_ENABLED = "Service is not enabled.";

	/**
	 * Error message that informs about turned off bluetooth.
	 */
	private static final String ERROR_BLUETOOTH_NOT_ENABLED = "Bluetooth is not enabled. You have to enable Bluetooth first.";

	/**
	 * Error message that informs about unavailable bluetooth.
	 */
	private static final String ERROR_BLUETOOTH_UNAVAILABLE = "Bluetooth is unavailable on device.";

	/**
	 * Information about already enabled service.
	 */
	private static final String INFO_SERVICE_ALREADY_ENABLED = "Service is already enabled.";

	/**
	 * Information about already disabled service.
	 */
	private static final String INFO_SERVICE_ALREADY_DISABLED = "Service is already disabled.";

	/**
	 * Search time-out in milliseconds.
	 */
	public static final long SCAN_TIMEOUT_IN_MILLIS = 10000;

	public static final int BLUETOOTH_REQUEST_CODE = 593;

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GoogleLESensorService.class.getSimpleName());

	/**
	 * Reference to the bluetooth adapter.
	 */
	private final BluetoothAdapter bluetoothAdapter;

	/**
	 * Application context, used for context related functions call.
	 */
	private final Context context;

	/**
	 * Reference to the bluetooth sensor manager.
	 */
	private final BluetoothLESensorManager sensorManager;

	/**
	 * Scan timeout.
	 */
	private final GoogleLESensorServiceScanTimeout scanTimeout;

	/**
	 * Broadcaster.
	 */
	private SensorServiceBroadcaster broadcaster;

	/**
	 * Indicates if bluetooth searching is in progress.
	 */
	private boolean searchingInProgress;

	/**
	 * Contains only devices that have been found.
	 */
	private List<String> foundDevices;

	/**
	 * Handler the scan timeout is posted to.
	 */
	private final Handler handler;

	/**
	 * Service state receiver.
	 */
	private GoogleSensorServiceBroadcastReceiver receiver;

	/**
	 * Sensor service filters.
	 */
	private Set<SensorServiceFilter> serviceFilters;

	/**
	 * Flag indicating that the service is enabled.
	 */
	private boolean serviceEnabled;

	/**
	 * Flag indicating that that the intent receiver is registered.
	 */
	private boolean intentReceiverRegistered;

	/**
	 * Sensor finder.
	 */
	private GoogleLESensorFinder sensorFinder;

	/**
	 * Sensor service constructor.
	 * 
	 * @param context
	 *            ApplicationContext
	 * @param adapter
	 *            BluetoothAdapter.
	 * @param broadcaster
	 *            Broadcaster for Broadcasting events
	 * @param sensorFinder
	 *            Finder of sensors
	 * @param manager
	 *            Bluetooth sensor manager.
	 */
	@Inject
	public GoogleLESensorService(final Context context, @Nullable final BluetoothAdapter adapter,
			final SensorServiceBroadcaster broadcaster, final BluetoothLESensorManager manager,
			final GoogleLESensorFinder sensorFinder) {
		Log.init(context);
		this.context = context.getApplicationContext();
		this.bluetoothAdapter = adapter;
		this.broadcaster = broadcaster;
		this.sensorManager = manager;
		this.sensorFinder = sensorFinder;
		// The finder must know its listener and service id before any scan starts, because
		// onLeScan reads both.
		this.sensorFinder.setSensorFoundListener(this);
		this.sensorFinder.setServiceId(this.getServiceId());
		this.receiver = new GoogleSensorServiceBroadcastReceiver();
		// The no-argument Handler binds to the calling thread's Looper. The service must therefore
		// be built on a Looper thread, and the scan timeout runs on that thread.
		this.handler = new Handler();
		this.foundDevices = new LinkedList<String>();
		this.scanTimeout = new GoogleLESensorServiceScanTimeout(this, SCAN_TIMEOUT_IN_MILLIS);
		this.serviceEnabled = false;
	}

	/**
	 * Throws IllegalStateException when LE is unavailable or Bluetooth is off. When already
	 * enabled, it broadcasts SERVICE_STARTED again without registering the receiver a second time.
	 */
	@Override
	public void enableService() {
		if (this.isAvailable()) {
			if (!this.isEnabled()) {
				if (this.bluetoothAdapter.isEnabled()) {
					this.registerIntentReceiver();
					this.setEnabled(true);
				} else {
					this.bluetoothNotEnabled();
				}
			} else {
				this.setEnabled(true);
			}
		} else {
			this.bluetoothUnavailable();
		}
	}

	/**
	 * Register intent receiver for bluetooth state changes.
	 */
	private void registerIntentReceiver() {
		if (!this.intentReceiverRegistered) {
			LOG.debug("Registering intent receiver");
			this.receiver.registerForAllEvent(this.context, 999);
			this.intentReceiverRegistered = true;
		}
	}

	/**
	 * Disabling is refused with an exception while an LE search runs, so call stopSearch first.
	 * Disabling an already disabled service still broadcasts SERVICE_STOPPED.
	 */
	@Override
	public void disableService() {
		if (this.isAvailable()) {
			if (this.isEnabled()) {
				if (this.searchingInProgress) {
					this.bluetoothSearchingNotStopped();
				} else {
					this.unregisterIntentReceiver();
					this.setEnabled(false);
				}
			} else {
				this.setEnabled(false);
			}
		} else {
			this.bluetoothUnavailable();
		}
	}

	/**
	 * Unregister intent receiver for bluetooth state changes.
	 */
	private void unregisterIntentReceiver() {
		if (this.intentReceiverRegistered) {
			LOG.debug("Unregistering intent receiver");
			this.receiver.unregister();
			this.intentReceiverRegistered = false;
		}
	}

	@Override
	public void startSearch(final Set<SensorServiceFilter> filters) {
		if (this.isAvailable()) {
			if (this.isEnabled()) {
				// Any earlier LE scan or classic discovery is stopped first. That broadcasts
				// SERVICE_SEARCHING_FINISHED before the new SERVICE_SEARCHING_STARTED.
				if (this.searchingInProgress || this.bluetoothAdapter.isDiscovering()) {
					this.stopSearch();
				}

				// Filters must be set before the scan starts, because the found callbacks
				// dereference them. Passing null would make those callbacks throw.
				this.serviceFilters = filters;
				// Clearing the finder lets devices from a previous search be reported again.
				this.sensorFinder.restart();
				// startLeScan returns false when the scan did not start. The timeout is posted
				// only on success, but SERVICE_SEARCHING_STARTED is broadcast either way.
				this.searchingInProgress = this.bluetoothAdapter.startLeScan(sensorFinder);

				if (this.searchingInProgress) {
					this.foundDevices.clear();
					this.scanTimeout.postDelayed(this.handler);
				}

				this.broadcaster.broadcastServiceEvent(SensorServiceEvent.SERVICE_SEARCHING_STARTED,
						this.getServiceId());
			} else {
				this.serviceNotEnabled();
			}
		} else {
			this.bluetoothUnavailable();
		}
	}

	@Override
	public void onSensorFound(final Sensor foundSensor) {
		// Generic sensors pass only under the HRM filter, and only if they provide heart rate.
		if ((serviceFilters.contains(SensorServiceFilter.HRM))
				&& (foundSensor.getProvidedServices().contains(ProvidedService.HEART_RATE))) {
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_FOUND, foundSensor);
		}
	}

	@Override
	public void onXCellFound(final Sensor foundSensor) {
		// XCell devices pass under either the XCELL or the HRM filter.
		if ((serviceFilters.contains(SensorServiceFilter.XCELL))
				|| (serviceFilters.contains(SensorServiceFilter.HRM))) {
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_FOUND, foundSensor);
		}
	}

	@Override
	public void onSpeedCellFound(final Sensor foundSensor) {
		if (serviceFilters.contains(SensorServiceFilter.SPEED_CELL_BTLE)) {
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_FOUND, foundSensor);
		}
	}

	@Override
	public void onBatelliFound(final Sensor foundSensor) {
		if (serviceFilters.contains(SensorServiceFilter.BATELLI)) {
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_FOUND, foundSensor);
		}
	}

	@Override
	public void onRssiChanged(final Sensor foundSensor, final int newRssi) {
		// RSSI is forwarded for every scan result, whatever the filters.
		RssiData response = new RssiData();
		response.setRssiLevel(newRssi);
		broadcaster.broadcastSensorData(ProvidedService.RSSI, foundSensor, response);
	}

	@Override
	public boolean isDiscoveryInProgress() {
		return searchingInProgress;
	}

	@Override
	public void stopSearch() {
		if (this.isAvailable()) {
			if (this.isEnabled()) {
				// An LE scan is stopped together with its timeout, so the timeout cannot fire
				// later. Otherwise any classic discovery is cancelled. SERVICE_SEARCHING_FINISHED
				// is sent in both cases.
				if (this.searchingInProgress) {
					LOG.debug("Bluetooth search is in progress, stop that");
					this.bluetoothAdapter.stopLeScan(sensorFinder);
					this.scanTimeout.cancel();
					this.searchingInProgress = false;
				} else if (this.bluetoothAdapter.isDiscovering()) {
					LOG.error("Bluetooth discovery is in progress, stop that");
					this.bluetoothAdapter.cancelDiscovery();
				}

				this.broadcaster.broadcastServiceEvent(SensorServiceEvent.SERVICE_SEARCHING_FINISHED,
						this.getServiceId());
			} else {
				this.serviceNotEnabled();
			}
		} else {
			this.bluetoothUnavailable();
		}
	}

	@Override
	public void startSensor(final Sensor sensor, final ProvidedService service) {
		if (this.isEnabled()) {
			this.sensorManager.startSensor(sensor, service);
		} else {
			this.serviceNotEnabled();
		}
	}

	@Override
	public Set<Sensor> getRunningSensors() {
		// A disabled service returns an empty set instead of throwing.
		Set<Sensor> runningSensors = new HashSet<Sensor>();
		if (this.isEnabled()) {
			runningSensors = this.sensorManager.getRunningSensors();
		}

		return runningSensors;
	}

	@Override
	public void sendData(final Sensor sensor, final ProvidedService service, final Parcelable data) {
		if (this.isEnabled()) {
			// Data for a sensor that is not running is dropped silently. Only a disabled service
			// throws.
			if (this.getRunningSensors().contains(sensor)) {
				this.sensorManager.sendData(sensor, service, data);
			}
		} else {
			this.serviceNotEnabled();
		}
	}

	@Override
	public void stopSensor(final Sensor sensor) {
		this.stopSensor(false, sensor);
	}

	/**
	 * Stop sensor.
	 * 
	 * @param forceStop
	 *            Not used
	 * @param sensor
	 *            Stopping sensor.
	 */
	private void stopSensor(final boolean forceStop, final Sensor sensor) {
		if (this.isEnabled()) {
			this.sensorManager.stopSensor(sensor);
		} else {
			this.serviceNotEnabled();
		}
	}

	@Override
	public void stopAllSensors() {
		this.stopAllSensors(false);
	}

	/**
	 * Stop all sensors.
	 * 
	 * @param forceStop
	 *            This parameter is whether a sensor should be forcefully stopped
	 */
	private void stopAllSensors(final boolean forceStop) {
		if (this.isEnabled()) {
			this.sensorManager.stopAllSensors(forceStop);
		} else {
			this.serviceNotEnabled();
		}
	}

	@Override
	public int getServiceId() {
		return GOOGLE_SERVICE_ID;
	}

	@Override
	public boolean isAvailable() {
		// Both conditions are needed: the platform must support LE, and the adapter, injected as
		// nullable, must be present. Every public entry point that checks this throws when it
		// fails.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& this.bluetoothAdapter != null;
	}

	@Override
	public boolean isEnabled() {
		return this.serviceEnabled;
	}

	/**
	 * Mutator of the enable state of the bluetooth service.
	 * 
	 * @param newState
	 *            Enable state of service
	 */
	private void setEnabled(final boolean newState) {
		// The event is broadcast even when the state does not change; a repeat is only logged.
		if (newState) {
			if (this.serviceEnabled == newState) {
				LOG.info(INFO_SERVICE_ALREADY_ENABLED);
			}

			this.broadcaster.broadcastServiceEvent(SensorServiceEvent.SERVICE_STARTED, this.getServiceId());
		} else {
			if (this.serviceEnabled == newState) {
				LOG.info(INFO_SERVICE_ALREADY_DISABLED);
			}

			this.broadcaster.broadcastServiceEvent(SensorServiceEvent.SERVICE_STOPPED, this.getServiceId());
		}

		// The flag changes only after the event has been sent.
		this.serviceEnabled = newState;
	}

	/**
	 * Throws exception about not enabled service.
	 */
	private void serviceNotEnabled() {
		LOG.error(ERROR_SERVICE_NOT_ENABLED);
		throw new IllegalStateException(ERROR_SERVICE_NOT_ENABLED);
	}

	/**
	 * Throws exception about not enabled bluetooth.
	 */
	private void bluetoothNotEnabled() {
		LOG.error(ERROR_BLUETOOTH_NOT_ENABLED);
		throw new IllegalStateException(ERROR_BLUETOOTH_NOT_ENABLED);
	}

	/**
	 * Throws exception about unavailable bluetooth.
	 */
	private void bluetoothUnavailable() {
		LOG.error(ERROR_BLUETOOTH_UNAVAILABLE);
		throw new IllegalStateException(ERROR_BLUETOOTH_UNAVAILABLE);
	}

	/**
	 * Throws exception about uncompleted search.
	 */
	private void bluetoothSearchingNotStopped() {
		LOG.error(ERROR_BLUETOOTH_SEARCHING_NOT_STOPPED);
		throw new IllegalStateException(ERROR_BLUETOOTH_SEARCHING_NOT_STOPPED);
	}

	/**
	 * Bluetooth intent receiver inner class.
	 */
	private class GoogleSensorServiceBroadcastReceiver extends SensorServiceBroadcastReceiver {

		@Override
		public void searchingStarted(final int serviceId) {
			if (serviceId == GoogleLESensorService.this.getServiceId()) {
				LOG.debug("Searching for sensors started");
			}
		}

		@Override
		public void searchingStopped(final int serviceId) {
			LOG.debug("Searching for sensors stopped");
			// stopSearch has already cancelled the timeout and cleared the flag. The event arrives
			// later, maybe after a new search has started, so it must not touch that search.
		}

		@Override
		public void sensorStarted(final Sensor runningSensor) {
			GoogleLESensorService.this.sensorManager.onSensorStarted(runningSensor);
		}

		@Override
		public void sensorStopped(final Sensor stoppedSensor) {
			GoogleLESensorService.this.sensorManager.onSensorStopped(stoppedSensor);
		}

		@Override
		public void onBluetoothOff(final int previousState) {
			LOG.debug("Bluetooth off");
			// disableService throws while a search is in progress. The turning-off handler is what
			// normally stops the search first.
			GoogleLESensorService.this.disableService();
		}

		@Override
		public void onBluetoothOn(final int previousState) {
			LOG.debug("Bluetooth on");
		}

		@Override
		public void onBluetoothTurningOff(final int previousState) {
			LOG.debug("Bluetooth turning off");
			// With no search running, all sensors are force-stopped before Bluetooth goes down.
			// This throws if the service is not enabled.
			if (GoogleLESensorService.this.searchingInProgress) {
				GoogleLESensorService.this.stopSearch();
			} else {
				GoogleLESensorService.this.stopAllSensors(true);
			}
		}

		@Override
		public void onBluetoothTurningOn(final int previuosState) {
			LOG.debug("Bluetooth turning on");
		}
	}
}
