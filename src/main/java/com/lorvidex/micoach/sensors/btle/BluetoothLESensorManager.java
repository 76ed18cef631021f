/*
 * Connects Bluetooth LE sensors over GATT and turns their traffic into sensor events and data for
 * the broadcaster. Each connection is stored by address in the shared connections map, and every
 * GATT callback is posted to the main thread and runs only while the map still holds that
 * connection, so close(), which removes it, silences late callbacks. A plain sensor reads its
 * device information and battery and then enables notifications, one request at a time, before
 * SENSOR_STARTED goes out. A watch reuses that subscription step, then hands over to its
 * BatelliController, whose reads and writes go through a queue of their own.
 */
package com.lorvidex.micoach.sensors.btle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.batelli.controller.BTLECommunicationListener;
import com.lorvidex.micoach.batelli.controller.BatelliController;
import com.lorvidex.micoach.batelli.controller.BatelliDeviceInfo;
import com.lorvidex.micoach.batelli.controller.BatelliFirmwareUpdateListener;
import com.lorvidex.micoach.batelli.controller.BatelliResponseHandler;
import com.lorvidex.micoach.batelli.controller.BatelliSensorReadings;
import com.lorvidex.micoach.batelli.controller.BatelliSession;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliWorkout;
import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.btle.adv.ByteArrayParser;
import com.lorvidex.micoach.sensors.btle.dto.BatelliProgressData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.btle.dto.BatteryData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.btle.dto.HeartRateData;
import com.lorvidex.micoach.sensors.btle.dto.StrideData;
import com.lorvidex.micoach.sensors.event.SensorServiceEvent;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.sensors.sensor.broadcast.SensorServiceBroadcaster;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the sensors of the Bluetooth LE sensor service: one GATT connection per sensor. A started
 * sensor reads its serial number, firmware version and battery level, subscribes to its
 * measurement (heart rate or running speed and cadence) and to its battery level, and then
 * broadcasts SENSOR_STARTED. Its values are broadcast as HEART_RATE, STRIDE and BATTERY data.
 * A FIT SMART watch is driven through its BatelliController instead (see BatelliConnection).
 * GATT callbacks are handled on the main thread, one GATT request at a time.
 * 
 */
@Singleton
public class BluetoothLESensorManager {

	/**
	 * Heart Rate service.
	 */
	public static final UUID HEART_RATE_SERVICE = BluetoothLEAdvertisingPacket.fromShortUuid(0x180D);

	/**
	 * Running Speed and Cadence service.
	 */
	public static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE = BluetoothLEAdvertisingPacket.fromShortUuid(0x1814);

	/**
	 * Heart Rate Measurement characteristic.
	 */
	private static final UUID HEART_RATE_MEASUREMENT = BluetoothLEAdvertisingPacket.fromShortUuid(0x2A37);

	/**
	 * RSC Measurement characteristic.
	 */
	private static final UUID RSC_MEASUREMENT = BluetoothLEAdvertisingPacket.fromShortUuid(0x2A53);

	/**
	 * Battery service and its Battery Level characteristic.
	 */
	private static final UUID BATTERY_SERVICE = BluetoothLEAdvertisingPacket.fromShortUuid(0x180F),
			BATTERY_LEVEL = BluetoothLEAdvertisingPacket.fromShortUuid(0x2A19);

	/**
	 * Device Information service and its serial number and firmware revision characteristics.
	 */
	private static final UUID DEVICE_INFORMATION_SERVICE = BluetoothLEAdvertisingPacket.fromShortUuid(0x180A),
			SERIAL_NUMBER = BluetoothLEAdvertisingPacket.fromShortUuid(0x2A25),
			FIRMWARE_REVISION = BluetoothLEAdvertisingPacket.fromShortUuid(0x2A26);

	/**
	 * Client Characteristic Configuration descriptor.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = BluetoothLEAdvertisingPacket.fromShortUuid(0x2902);

	/**
	 * Miles per hour in one metre per second.
	 */
	private static final float MPH_PER_METRE_PER_SECOND = 2.23694f;

	/**
	 * Preferences file and key of the id this install pairs the watch with.
	 */
	private static final String PREFERENCES_NAME = "batelli_user", USER_ID = "user_id";

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(BluetoothLESensorManager.class.getSimpleName());

	/**
	 * Application context.
	 */
	private final Context context;

	/**
	 * Bluetooth adapter; null only where the sensor service is unavailable and never calls.
	 */
	private final BluetoothAdapter bluetoothAdapter;

	/**
	 * Broadcaster.
	 */
	private final SensorServiceBroadcaster broadcaster;

	/**
	 * The watch firmware the app brings.
	 */
	private final BatelliDataProvider dataProvider;

	/**
	 * Handler of the main thread, where GATT callbacks are handled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Connections by sensor address.
	 */
	private final Map<String, SensorConnection> connections = new HashMap<String, SensorConnection>();

	/**
	 * Sensors whose SENSOR_STARTED came back and whose SENSOR_STOPPED did not.
	 */
	private final Set<Sensor> runningSensors = new HashSet<Sensor>();

	/**
	 * Creates the manager.
	 * 
	 * @param context
	 *            a context of the app
	 * @param adapter
	 *            the Bluetooth adapter
	 * @param broadcaster
	 *            broadcaster of sensor events and data
	 * @param dataProvider
	 *            the watch firmware the app brings
	 */
	@Inject
	public BluetoothLESensorManager(final Context context, @Nullable final BluetoothAdapter adapter,
			final SensorServiceBroadcaster broadcaster, final BatelliDataProvider dataProvider) {
		// The application context is kept, so this long-lived singleton holds no shorter-lived
		// context it was handed; it serves connectGatt and getSharedPreferences.
		this.context = context.getApplicationContext();
		this.bluetoothAdapter = adapter;
		this.broadcaster = broadcaster;
		this.dataProvider = dataProvider;
	}

	/**
	 * Starts a sensor: HEART_RATE and STRIDE over GATT, the watch's services on the watch's path.
	 * A sensor that already has a connection is left as it is; a watch that is ready broadcasts
	 * again that it is.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service to start
	 */
	public void startSensor(final Sensor sensor, final ProvidedService service) {
		// Branch order matters: an existing connection wins over the requested service, so asking
		// a connected sensor for another service neither reconnects nor reports an error. Only a
		// watch that has reached ready gets SENSOR_STARTED and SENSOR_SYNC_STARTED again; one
		// still pairing falls to the log line.
		SensorConnection connection = connections.get(sensor.getAddress());
		if (connection instanceof BatelliConnection && ((BatelliConnection) connection).ready) {
			((BatelliConnection) connection).onReady();
		} else if (connection != null) {
			LOG.info("Sensor {} is already connected", sensor);
		} else if (service == ProvidedService.BATELLI_SERVICE || service == ProvidedService.BATELLI_BACKGROUND_SYNC) {
			// Both watch services take the same path; the service is kept on the connection and
			// shows in its log line.
			connect(new BatelliConnection(sensor, service));
		} else if (service != ProvidedService.HEART_RATE && service != ProvidedService.STRIDE) {
			// Any other service on an unconnected sensor is refused here, before any GATT
			// connection is opened.
			LOG.error("Service {} cannot be started", service);
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
					ErrorData.SERVICE_NOT_SUPPORTED, "Service cannot be started: " + service));
		} else {
			connect(new SensorConnection(sensor, service));
		}
	}

	/**
	 * Opens a sensor's GATT connection.
	 * 
	 * @param connection
	 *            the connection
	 */
	private void connect(final SensorConnection connection) {
		LOG.debug("Connecting to {} for {}", connection.sensor, connection.service);
		// post() runs a callback only while this entry is the address's current connection, so the
		// entry has to be stored before any callback can be handled.
		connections.put(connection.sensor.getAddress(), connection);
		// With autoConnect false this is one direct connection attempt; its outcome reaches
		// onConnectionStateChange of the connection object, which is also the GATT callback.
		connection.gatt = bluetoothAdapter.getRemoteDevice(connection.sensor.getAddress()).connectGatt(context, false,
				connection);
	}

	/**
	 * @return a copy of the running sensors
	 */
	public Set<Sensor> getRunningSensors() {
		// The copy lets callers iterate or change the result without touching the manager's own
		// set.
		return new HashSet<Sensor>(runningSensors);
	}

	/**
	 * Sends data to a sensor. Only the watch takes data, so every request goes the watch's path.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service the data is for
	 * @param data
	 *            the data
	 */
	public void sendData(final Sensor sensor, final ProvidedService service, final Parcelable data) {
		// A non-watch connection and no connection at all both end in SENSOR_ERROR; the data is
		// not kept for later.
		SensorConnection connection = connections.get(sensor.getAddress());
		if (connection instanceof BatelliConnection) {
			((BatelliConnection) connection).onRequest(service, data);
		} else {
			LOG.error("No watch connected for {} of {}", service, sensor);
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
					ErrorData.SERVICE_NOT_SUPPORTED, "No watch connected for " + service));
		}
	}

	/**
	 * Stops a sensor: its connection is closed and SENSOR_STOPPED broadcast.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void stopSensor(final Sensor sensor) {
		SensorConnection connection = connections.get(sensor.getAddress());
		if (connection != null) {
			// close() removes the map entry first, so callbacks still posted for this connection
			// are dropped. runningSensors is left alone here and changes only when onSensorStopped
			// is called.
			connection.close();
			// The broadcast names the sensor object stored at start, which may be a different
			// object from the argument that only shares its address.
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_STOPPED, connection.sensor);
		} else {
			LOG.info("Sensor {} is not connected", sensor);
		}
	}

	/**
	 * Stops every sensor.
	 * 
	 * @param forceStop
	 *            true to forget the running sensors at once, without waiting for their
	 *            SENSOR_STOPPED to come back (Bluetooth is going down)
	 */
	public void stopAllSensors(final boolean forceStop) {
		// A copy is iterated because stopSensor, through close(), removes entries from connections
		// while the loop runs.
		for (SensorConnection connection : new ArrayList<SensorConnection>(connections.values())) {
			stopSensor(connection.sensor);
		}
		if (forceStop) {
			// Without forceStop, sensors leave the running set only as onSensorStopped is called
			// for each of them.
			runningSensors.clear();
		}
	}

	/**
	 * Notes a sensor as running; called when its SENSOR_STARTED comes back.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void onSensorStarted(final Sensor sensor) {
		// Removing first makes the set hold the newest object: HashSet.add keeps an equal element
		// that is already present and ignores the new one.
		runningSensors.remove(sensor);
		runningSensors.add(sensor);
	}

	/**
	 * Notes a sensor as stopped; called when its SENSOR_STOPPED comes back.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void onSensorStopped(final Sensor sensor) {
		runningSensors.remove(sensor);
	}

	/**
	 * @return the id the watch is paired with: made once for this install and kept in its
	 *         preferences
	 */
	private String getUserId() {
		// MODE_PRIVATE keeps the preferences file to this app.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String userId = preferences.getString(USER_ID, null);
		// The first call makes a random UUID and stores it. apply() writes to disk asynchronously,
		// but the in-memory preferences already return the new value to any later call.
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			preferences.edit().putString(USER_ID, userId).apply();
		}
		return userId;
	}

	/**
	 * Decodes a characteristic value and hands it on.
	 * 
	 * @param sensor
	 *            the sensor it came from
	 * @param uuid
	 *            the characteristic
	 * @param value
	 *            the value
	 */
	private void onValue(final Sensor sensor, final UUID uuid, final byte[] value) {
		// Each branch reads fixed offsets, so a value must be long enough for what its branch
		// reads; the caller filters out only null and empty values. Example, 8-bit form: bytes
		// 0x00, 0x48 give flags 0 and a heart rate of 72 read from offset 1.
		if (HEART_RATE_MEASUREMENT.equals(uuid)) {
			// Flags bit 0 tells a 16-bit heart rate from an 8-bit one.
			int heartRate = ((value[0] & 0x01) != 0) ? ByteArrayParser.readUint16(value, 1) : ByteArrayParser
					.readUint8(value, 1);
			broadcaster.broadcastSensorData(ProvidedService.HEART_RATE, sensor, new HeartRateData(heartRate));
		} else if (RSC_MEASUREMENT.equals(uuid)) {
			// The speed comes in 1/256 m/s.
			float speed = ByteArrayParser.readUint16(value, 1) / 256f * MPH_PER_METRE_PER_SECOND;
			// Offset 1 skips the flags byte. Example: a raw speed of 768 is 768 / 256 = 3 m/s, and
			// 3 × 2.23694 gives about 6.71 mph in StrideData.
			broadcaster.broadcastSensorData(ProvidedService.STRIDE, sensor, new StrideData(speed));
		} else if (BATTERY_LEVEL.equals(uuid)) {
			// Battery Level is a single unsigned byte holding a percentage from 0 to 100.
			broadcaster.broadcastSensorData(ProvidedService.BATTERY, sensor,
					new BatteryData(ByteArrayParser.readUint8(value, 0)));
		} else if (SERIAL_NUMBER.equals(uuid)) {
			// Serial number and firmware revision are only stored on the sensor, never broadcast.
			// They are read before the subscriptions, so when the sensor has them they are set by
			// the time SENSOR_STARTED goes out.
			sensor.setSerialNumber(new String(value, Charset.forName("UTF-8")).trim());
		} else if (FIRMWARE_REVISION.equals(uuid)) {
			sensor.setFirmwareVersion(new String(value, Charset.forName("UTF-8")).trim());
		}
	}

	/**
	 * The GATT connection of one sensor. Its callbacks arrive on a binder thread and are handled
	 * on the main thread, as long as the connection is still the sensor's.
	 */
	private class SensorConnection extends BluetoothGattCallback {

		/**
		 * The sensor.
		 */
		final Sensor sensor;

		/**
		 * The service it was started for.
		 */
		final ProvidedService service;

		/**
		 * Characteristics still to read.
		 */
		private final LinkedList<BluetoothGattCharacteristic> reads = new LinkedList<BluetoothGattCharacteristic>();

		/**
		 * Characteristics still to subscribe to.
		 */
		final LinkedList<BluetoothGattCharacteristic> subscriptions = new LinkedList<BluetoothGattCharacteristic>();

		/**
		 * The connection.
		 */
		BluetoothGatt gatt;

		/**
		 * True once connected.
		 */
		private boolean connected;

		/**
		 * True once SENSOR_STARTED was broadcast.
		 */
		private boolean started;

		/**
		 * Creates the connection.
		 * 
		 * @param sensor
		 *            the sensor
		 * @param service
		 *            the service it is started for
		 */
		SensorConnection(final Sensor sensor, final ProvidedService service) {
			this.sensor = sensor;
			this.service = service;
		}

		/**
		 * Arrives on a Bluetooth binder thread. As with every callback here, the handling runs on
		 * the main thread, so the connection's fields and queues are changed only there.
		 */
		@Override
		public void onConnectionStateChange(final BluetoothGatt changedGatt, final int status, final int newState) {
			post(new Runnable() {

				@Override
				public void run() {
					onConnectionChanged(status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt discoveredGatt, final int status) {
			post(new Runnable() {

				@Override
				public void run() {
					onServicesDiscovered();
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt readGatt, final BluetoothGattCharacteristic characteristic,
				final int status) {
			// A failed read still reaches the main thread, so that the chain of requests moves on.
			onCharacteristicValue(characteristic, status == BluetoothGatt.GATT_SUCCESS, true);
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt changedGatt,
				final BluetoothGattCharacteristic characteristic) {
			// A notification answers no request, so it never advances the chain.
			onCharacteristicValue(characteristic, true, false);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt writtenGatt, final BluetoothGattDescriptor descriptor,
				final int status) {
			// Descriptor writes happen only for subscriptions. Whatever the status, the next
			// request goes out, so a refused subscription does not stall start-up.
			post(new Runnable() {

				@Override
				public void run() {
					nextRequest();
				}
			});
		}

		/**
		 * Hands a read or notified value on to the main thread.
		 * 
		 * @param characteristic
		 *            the characteristic
		 * @param valid
		 *            false when the read failed
		 * @param read
		 *            true for a read, which lets the next request go
		 */
		private void onCharacteristicValue(final BluetoothGattCharacteristic characteristic, final boolean valid,
				final boolean read) {
			// The UUID and value are taken now, on the callback's thread, so the posted task sees
			// this callback's value rather than whatever the shared characteristic object holds by
			// the time the task runs.
			final UUID uuid = characteristic.getUuid();
			final byte[] value = characteristic.getValue();
			post(new Runnable() {

				@Override
				public void run() {
					// A failed or empty value is skipped, but a read still releases the next
					// request.
					if (valid && value != null && value.length > 0) {
						onValue(sensor, uuid, value);
					}
					if (read) {
						nextRequest();
					}
				}
			});
		}

		/**
		 * Runs a task on the main thread while the connection is still the sensor's.
		 * 
		 * @param task
		 *            the task
		 */
		void post(final Runnable task) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// This identity check ignores every task of a connection that was closed or
					// replaced for the same address. Example: after stopSensor, a late disconnect
					// of the old connection cannot broadcast SENSOR_LOST.
					if (connections.get(sensor.getAddress()) == SensorConnection.this) {
						task.run();
					}
				}
			});
		}

		/**
		 * Discovers the services once connected. A sensor that never connected is not found; a
		 * connected one that disconnects is lost, and stopped.
		 * 
		 * @param status
		 *            GATT status
		 * @param newState
		 *            the new connection state
		 */
		private void onConnectionChanged(final int status, final int newState) {
			// A connected state with a failing status is ignored here, as is any state other than
			// connected or disconnected.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				connected = true;
				// The result arrives in onServicesDiscovered; its status is not checked there, and
				// the service lookups decide instead.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing first removes the entry, so no further callback of this connection runs.
				close();
				// connected tells a drop after a successful connection (SENSOR_LOST, then
				// SENSOR_STOPPED) from a connection that never came up (SENSOR_NOT_FOUND with the
				// GATT status).
				if (connected) {
					LOG.info("Sensor {} lost", sensor);
					broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_LOST, sensor);
					broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_STOPPED, sensor);
				} else {
					LOG.info("Sensor {} not found, status {}", sensor, status);
					broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_NOT_FOUND, sensor, new ErrorData(
							ErrorData.DEVICE_NOT_FOUND, "Connection failed with status " + status));
				}
			}
		}

		/**
		 * Lines up the reads and subscriptions, or fails when the sensor lacks the service.
		 */
		void onServicesDiscovered() {
			// Only STRIDE selects the RSC service; every other service is treated as heart rate.
			UUID profile = (service == ProvidedService.STRIDE) ? RUNNING_SPEED_AND_CADENCE_SERVICE : HEART_RATE_SERVICE;
			if (gatt.getService(profile) == null) {
				// The connection is closed before the error goes out, so nothing further runs for
				// it.
				close();
				broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
						ErrorData.SERVICE_NOT_SUPPORTED, "Sensor has no service " + profile));
				return;
			}
			// Reads are queued ahead of the subscriptions, and a characteristic the sensor lacks
			// is simply left out. Example: a heart-rate strap without Device Information queues
			// one read (battery) and two subscriptions, so it takes three round trips before it
			// starts.
			add(reads, DEVICE_INFORMATION_SERVICE, SERIAL_NUMBER);
			add(reads, DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION);
			add(reads, BATTERY_SERVICE, BATTERY_LEVEL);
			add(subscriptions, profile, (service == ProvidedService.STRIDE) ? RSC_MEASUREMENT : HEART_RATE_MEASUREMENT);
			// Battery Level is both read once and subscribed to, so later changes are broadcast as
			// BATTERY too.
			add(subscriptions, BATTERY_SERVICE, BATTERY_LEVEL);
			// Starts the chain: the callback of each completed request calls nextRequest again.
			nextRequest();
		}

		/**
		 * Adds a characteristic of the sensor to a list, when the sensor has it.
		 * 
		 * @param list
		 *            the list
		 * @param serviceUuid
		 *            its service
		 * @param characteristicUuid
		 *            the characteristic
		 */
		private void add(final LinkedList<BluetoothGattCharacteristic> list, final UUID serviceUuid,
				final UUID characteristicUuid) {
			BluetoothGattService gattService = gatt.getService(serviceUuid);
			if (gattService != null && gattService.getCharacteristic(characteristicUuid) != null) {
				list.add(gattService.getCharacteristic(characteristicUuid));
			}
		}

		/**
		 * Sends the next read or subscription; when none is left, the sensor has started.
		 */
		void nextRequest() {
			// A read the stack refuses to start (false) is dropped and the next one is tried,
			// since no callback would come for it. An accepted read ends this call, and its
			// callback resumes the chain.
			while (!reads.isEmpty()) {
				if (gatt.readCharacteristic(reads.poll())) {
					return;
				}
			}
			while (!subscriptions.isEmpty()) {
				BluetoothGattCharacteristic characteristic = subscriptions.poll();
				BluetoothGattDescriptor configuration = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
				// A notification needs both the local switch and the descriptor write to the
				// sensor. A characteristic without the descriptor, or one refused at either step,
				// is skipped.
				if (configuration != null && gatt.setCharacteristicNotification(characteristic, true)) {
					configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					if (gatt.writeDescriptor(configuration)) {
						return;
					}
				}
			}
			// started keeps SENSOR_STARTED from going out twice if nextRequest runs again after
			// both queues are empty.
			if (!started) {
				started = true;
				onSubscribed();
			}
		}

		/**
		 * The reads and subscriptions are done: the sensor has started.
		 */
		void onSubscribed() {
			LOG.info("Sensor {} started", sensor);
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_STARTED, sensor);
		}

		/**
		 * Closes the connection and forgets it.
		 */
		void close() {
			// Removing the entry first is what makes post() drop later callbacks; disconnect and
			// then close release the GATT client.
			connections.remove(sensor.getAddress());
			gatt.disconnect();
			gatt.close();
		}
	}

	/**
	 * The GATT connection of a FIT SMART watch, driven by its BatelliController: it subscribes to
	 * the characteristics the controller names, pairs with this install's user id and reads the
	 * device information into the sensor; then the watch has started and is ready
	 * (SENSOR_STARTED, SENSOR_SYNC_STARTED). The controller's answers become BATELLI_* and
	 * FIRMWARE_UPDATE data. The controller may answer inside a request call, so its
	 * characteristic traffic is queued, one GATT request at a time, and what follows an answer
	 * runs afterwards on the main thread.
	 */
	private final class BatelliConnection extends SensorConnection implements BatelliResponseHandler,
			BTLECommunicationListener, BatelliFirmwareUpdateListener {

		/**
		 * The watch's controller.
		 */
		private final BatelliController controller = new BatelliController();

		/**
		 * The watch's characteristics by UUID.
		 */
		private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();

		/**
		 * The controller's characteristic requests still to send.
		 */
		private final LinkedList<GattRequest> requests = new LinkedList<GattRequest>();

		/**
		 * True while a request of the controller is out.
		 */
		private boolean busy;

		/**
		 * True once paired and the device information read.
		 */
		private boolean ready;

		/**
		 * Creates the connection and wires the watch's controller to it.
		 * 
		 * @param sensor
		 *            the watch
		 * @param service
		 *            the service it is started for
		 */
		private BatelliConnection(final Sensor sensor, final ProvidedService service) {
			// Both listeners point back at this connection: the controller's answers arrive as
			// BatelliResponseHandler calls, and its characteristic traffic as
			// BTLECommunicationListener calls.
			super(sensor, service);
			controller.setBatelliResponseHandler(this);
			controller.setBtleCommunicatonListener(this);
		}

		/**
		 * Subscribes to the characteristics the controller names, or fails when the watch lacks
		 * one it requires.
		 */
		@Override
		void onServicesDiscovered() {
			// Every characteristic of every service goes into one map keyed by UUID; when two
			// services share a UUID, the one visited last wins.
			for (BluetoothGattService gattService : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
					characteristics.put(characteristic.getUuid(), characteristic);
				}
			}
			for (String uuid : controller.getRequiredCharacteristics()) {
				// A missing required characteristic makes the watch count as not found, not as a
				// pairing error.
				if (!characteristics.containsKey(UUID.fromString(uuid))) {
					close();
					broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_NOT_FOUND, sensor, new ErrorData(
							ErrorData.DEVICE_NOT_FOUND, "Watch has no characteristic " + uuid));
					return;
				}
			}
			// Only the notification characteristics go into the inherited subscriptions queue.
			// reads stays empty, so nextRequest goes straight to descriptor writes and then calls
			// onSubscribed.
			for (String uuid : controller.getCharacteristicsForNotification()) {
				subscriptions.add(characteristics.get(UUID.fromString(uuid)));
			}
			nextRequest();
		}

		/**
		 * Pairs once subscribed.
		 */
		@Override
		void onSubscribed() {
			// The pairing result arrives in onPairFinished. The id is the same for every watch and
			// every connection of this install.
			controller.connectWithUserId(getUserId());
		}

		/**
		 * Broadcasts that the watch has started and takes requests.
		 */
		private void onReady() {
			LOG.info("Watch {} ready", sensor);
			// SENSOR_STARTED always goes before SENSOR_SYNC_STARTED, also when startSensor
			// re-announces a ready watch.
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_STARTED, sensor);
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_SYNC_STARTED, sensor);
		}

		/**
		 * Closes the connection of a watch that did not start.
		 * 
		 * @param message
		 *            what failed
		 */
		private void fail(final String message) {
			LOG.error("Watch {}: {}", sensor, message);
			// The connection is closed before the error is broadcast, so callbacks already posted
			// are dropped.
			close();
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
					ErrorData.PAIRING_FAILED, message));
		}

		/**
		 * Hands a request of the app to the controller.
		 * 
		 * @param service
		 *            the request
		 * @param data
		 *            its data
		 */
		private void onRequest(final ProvidedService service, final Parcelable data) {
			switch (service) {
			case BATELLI_SESSION_DOWNLOAD:
				// startSync comes before the download. Progress arrives in didUpdateSyncProgress
				// and the sessions in didFinishAllSessionDownload.
				controller.startSync();
				controller.downloadAllSession();
				break;
			case BATELLI_DELETE_SESSIONS:
				controller.deleteAllSession();
				break;
			case BATELLI_UPLOAD_USER_CONFIG:
				// The data must be of the matching type for each request; any other Parcelable
				// makes these casts throw ClassCastException.
				controller.writeUserConfiguration((BatelliUserConfiguration) data);
				break;
			case BATELLI_UPLOAD_WORKOUT:
				controller.uploadWorkout((BatelliWorkout) data);
				break;
			case BATELLI_FINISH_SYNC:
				// The acknowledgement arrives in onEndSyncAcknoledged as BATELLI_FINISH_SYNC data.
				controller.endSync();
				break;
			case FIRMWARE_UPDATE:
				updateFirmware();
				break;
			default:
				// Every other service, including the two that start a watch, is refused with
				// SENSOR_ERROR.
				LOG.error("Watch {} takes no {}", sensor, service);
				broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
						ErrorData.SERVICE_NOT_SUPPORTED, "Watch takes no " + service));
				break;
			}
		}

		/**
		 * Sends the firmware the app brings when the watch should take it; otherwise the update
		 * ends at once, unsuccessful.
		 */
		private void updateFirmware() {
			// A refusal is reported exactly like a failed read: FIRMWARE_UPDATE data with a false
			// result.
			if (!controller.shouldUpdateToFirmwareWithVersion(dataProvider.getBatelliFirmwareVersion())) {
				onFirmwareUpdateFinish(false);
				return;
			}
			// try-with-resources closes the stream once updateFirmware returns or throws. An
			// IOException from getting or closing the stream ends in the catch.
			try (InputStream firmware = dataProvider.getBatelliFirmwareStream()) {
				controller.updateFirmware(firmware, this);
			} catch (IOException e) {
				LOG.error("Firmware cannot be read", e);
				onFirmwareUpdateFinish(false);
			}
		}

		/**
		 * Broadcasts an answer of the watch.
		 * 
		 * @param service
		 *            the service it answers
		 * @param data
		 *            the answer
		 */
		private void answer(final ProvidedService service, final Parcelable data) {
			// Each answer goes out as data of the service named, for the watch's sensor object.
			broadcaster.broadcastSensorData(service, sensor, data);
		}

		@Override
		public void onPairFinished(final boolean success) {
			if (success) {
				// getDeviceInfo is posted rather than called because the controller may still be
				// inside the call that reported pairing; the posted task runs after that call
				// returns.
				post(new Runnable() {

					@Override
					public void run() {
						controller.getDeviceInfo();
					}
				});
			} else {
				fail("Pairing refused");
			}
		}

		@Override
		public void onDeviceInfo(final boolean success) {
			if (success) {
				// The watch's own device information stands in for the GATT reads a plain sensor
				// does. ready lets a later startSensor re-announce the watch.
				BatelliDeviceInfo deviceInfo = controller.getBatelliDeviceInfo();
				sensor.setSerialNumber(deviceInfo.getSerialNumber());
				sensor.setFirmwareVersion(deviceInfo.getFirmwareRevision());
				ready = true;
				onReady();
			} else {
				fail("Device information not read");
			}
		}

		@Override
		public void didUpdateSyncProgress(final float progress) {
			// Sync progress is passed through unchanged as BatelliProgressData.
			answer(ProvidedService.BATELLI_SYNC_PROGRESS_CHANGE, new BatelliProgressData(progress));
		}

		@Override
		public void didFinishAllSessionDownload(final BatelliSession[] sessions) {
			answer(ProvidedService.BATELLI_SESSION_DOWNLOAD, new BatelliSessionData(sessions));
		}

		@Override
		public void didFinishAllSessionDelete(final boolean success) {
			answer(ProvidedService.BATELLI_SESSION_DELETE_FINISHED, new BatelliResultData(success));
		}

		@Override
		public void onUpdateUserProfile(final boolean success) {
			answer(ProvidedService.BATELLI_UPLOAD_USER_CONFIG, new BatelliResultData(success));
		}

		@Override
		public void onUploadWorkout(final boolean success) {
			answer(ProvidedService.BATELLI_UPLOAD_WORKOUT, new BatelliResultData(success));
		}

		@Override
		public void onEndSyncAcknoledged(final boolean success) {
			answer(ProvidedService.BATELLI_FINISH_SYNC, new BatelliResultData(success));
		}

		@Override
		public void onFirmwareUpdateProgress(final float progress) {
			// Firmware progress and the final result share the FIRMWARE_UPDATE service, told apart
			// by their data type.
			answer(ProvidedService.FIRMWARE_UPDATE, new BatelliProgressData(progress));
		}

		@Override
		public void onFirmwareUpdateFinish(final boolean success) {
			answer(ProvidedService.FIRMWARE_UPDATE, new BatelliResultData(success));
		}

		// The app asks the watch for no time, live readings, events or calibration on this path.

		@Override
		public void onDeviceTime(final boolean success) {
		}

		@Override
		public void didUpdateSensorReading(final BatelliSensorReadings sensorReadings) {
		}

		@Override
		public void didGetEventNotification(final int eventNotification) {
		}

		@Override
		public void didReceiveCalibrationFactor(final boolean success, final float calibrationFactor) {
		}

		@Override
		public void writeCharacteristics(final String characteristicUUID, final byte[] data) {
			// A write with response; it keeps the queue busy until onCharacteristicWrite comes
			// back.
			queue(characteristicUUID, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		}

		@Override
		public void writeCharacteristicsWithoutResponse(final String characteristicUUID, final byte[] data) {
			// sendRequests treats this like any accepted request, so the queue waits for its
			// onCharacteristicWrite as well.
			queue(characteristicUUID, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		}

		@Override
		public void readValueFromCharacteristic(final String characteristicUUID) {
			// A null value marks a read; the write type 0 is then never used.
			queue(characteristicUUID, null, 0);
		}

		/**
		 * Queues a request of the controller and sends it when none is out.
		 * 
		 * @param characteristicUUID
		 *            the characteristic
		 * @param value
		 *            the value to write, null to read
		 * @param writeType
		 *            the write type
		 */
		private void queue(final String characteristicUUID, final byte[] value, final int writeType) {
			// The controller's UUID string is parsed and looked up in the map filled at discovery.
			requests.add(new GattRequest(characteristics.get(UUID.fromString(characteristicUUID)), value, writeType));
			sendRequests();
		}

		/**
		 * Sends the queued requests, one at a time.
		 */
		private void sendRequests() {
			// busy takes the return of the start call: an accepted request stops the loop until
			// its answer, while a refused one leaves busy false and is dropped. Example: queueing
			// a write and then a read sends only the write; the read goes out when relay handles
			// the write's answer.
			while (!busy && !requests.isEmpty()) {
				GattRequest request = requests.poll();
				if (request.value == null) {
					busy = gatt.readCharacteristic(request.characteristic);
				} else {
					// The value and write type are set on the shared characteristic object right
					// before the write starts.
					request.characteristic.setValue(request.value);
					request.characteristic.setWriteType(request.writeType);
					busy = gatt.writeCharacteristic(request.characteristic);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt changedGatt,
				final BluetoothGattCharacteristic characteristic) {
			// A notification feeds the controller but never frees the queue.
			relay(characteristic, true, false, false);
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt readGatt, final BluetoothGattCharacteristic characteristic,
				final int status) {
			relay(characteristic, status == BluetoothGatt.GATT_SUCCESS, false, true);
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt writtenGatt,
				final BluetoothGattCharacteristic characteristic, final int status) {
			// A write answer reaches the controller as written, and only when it succeeded.
			relay(characteristic, status == BluetoothGatt.GATT_SUCCESS, true, true);
		}

		/**
		 * Hands a characteristic's value on to the controller on the main thread: a read or
		 * notified value as updated, a written one as written. The answer to a request lets the
		 * next one go.
		 * 
		 * @param characteristic
		 *            the characteristic
		 * @param valid
		 *            false when the request failed
		 * @param written
		 *            true for a write
		 * @param answer
		 *            true for the answer to a request
		 */
		private void relay(final BluetoothGattCharacteristic characteristic, final boolean valid,
				final boolean written, final boolean answer) {
			// The UUID and value are taken on the callback's thread, so the posted task sees this
			// callback's value even if the characteristic object changes before the task runs.
			final String uuid = characteristic.getUuid().toString();
			final byte[] value = characteristic.getValue();
			post(new Runnable() {

				@Override
				public void run() {
					// A failed request is not reported to the controller at all; its answer only
					// frees the queue.
					if (valid && written) {
						controller.didWriteCharacteristics(value, uuid);
					} else if (valid) {
						controller.didUpdateCharacteristics(value, uuid);
					}
					if (answer) {
						// busy is cleared only for answers, so a notification between a request
						// and its answer cannot release the next request early.
						busy = false;
						sendRequests();
					}
				}
			});
		}
	}

	/**
	 * A characteristic request of a watch's controller: a write, or a read when it has no value.
	 */
	private static final class GattRequest {

		/**
		 * The characteristic.
		 */
		private final BluetoothGattCharacteristic characteristic;

		/**
		 * The value to write, null to read.
		 */
		private final byte[] value;

		/**
		 * The write type.
		 */
		private final int writeType;

		/**
		 * Creates the request.
		 * 
		 * @param characteristic
		 *            the characteristic
		 * @param value
		 *            the value to write, null to read
		 * @param writeType
		 *            the write type
		 */
		private GattRequest(final BluetoothGattCharacteristic characteristic, final byte[] value, final int writeType) {
			// The characteristic is resolved when the request is queued, so sendRequests needs no
			// lookup.
			this.characteristic = characteristic;
			this.value = value;
			this.writeType = writeType;
		}
	}
}
