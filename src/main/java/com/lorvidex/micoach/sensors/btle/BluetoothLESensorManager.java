package com.lorvidex.micoach.sensors.btle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.lorvidex.micoach.sensors.btle.adv.BluetoothLEAdvertisingPacket;
import com.lorvidex.micoach.sensors.btle.adv.ByteArrayParser;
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
	 */
	@Inject
	public BluetoothLESensorManager(final Context context, @Nullable final BluetoothAdapter adapter,
			final SensorServiceBroadcaster broadcaster) {
		this.context = context.getApplicationContext();
		this.bluetoothAdapter = adapter;
		this.broadcaster = broadcaster;
	}

	/**
	 * Starts a sensor: HEART_RATE and STRIDE over GATT, the watch's services on the watch's path.
	 * A sensor that already has a connection is left as it is.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param service
	 *            the service to start
	 */
	public void startSensor(final Sensor sensor, final ProvidedService service) {
		if (service == ProvidedService.BATELLI_SERVICE || service == ProvidedService.BATELLI_BACKGROUND_SYNC) {
			onBatelliRequest(sensor, service, null);
		} else if (service != ProvidedService.HEART_RATE && service != ProvidedService.STRIDE) {
			LOG.error("Service {} cannot be started", service);
			broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
					ErrorData.SERVICE_NOT_SUPPORTED, "Service cannot be started: " + service));
		} else if (connections.containsKey(sensor.getAddress())) {
			LOG.info("Sensor {} is already connected", sensor);
		} else {
			LOG.debug("Connecting to {} for {}", sensor, service);
			SensorConnection connection = new SensorConnection(sensor, service);
			connections.put(sensor.getAddress(), connection);
			connection.gatt = bluetoothAdapter.getRemoteDevice(sensor.getAddress()).connectGatt(context, false,
					connection);
		}
	}

	/**
	 * @return a copy of the running sensors
	 */
	public Set<Sensor> getRunningSensors() {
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
		onBatelliRequest(sensor, service, data);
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
			connection.close();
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
		for (SensorConnection connection : new ArrayList<SensorConnection>(connections.values())) {
			stopSensor(connection.sensor);
		}
		if (forceStop) {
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
	 * The watch's path: starting a BATELLI_SERVICE or BATELLI_BACKGROUND_SYNC sensor and every
	 * sendData request come here. The watch's controller is not joined yet, so each request is
	 * refused with SENSOR_ERROR.
	 * 
	 * @param sensor
	 *            the watch
	 * @param service
	 *            the service asked for
	 * @param data
	 *            data to send, null when starting
	 */
	private void onBatelliRequest(final Sensor sensor, final ProvidedService service, final Parcelable data) {
		LOG.error("No path to the watch for {} of {}", service, sensor);
		broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
				ErrorData.SERVICE_NOT_SUPPORTED, "No path to the watch for " + service));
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
		if (HEART_RATE_MEASUREMENT.equals(uuid)) {
			// Flags bit 0 tells a 16-bit heart rate from an 8-bit one.
			int heartRate = ((value[0] & 0x01) != 0) ? ByteArrayParser.readUint16(value, 1) : ByteArrayParser
					.readUint8(value, 1);
			broadcaster.broadcastSensorData(ProvidedService.HEART_RATE, sensor, new HeartRateData(heartRate));
		} else if (RSC_MEASUREMENT.equals(uuid)) {
			// The speed comes in 1/256 m/s.
			float speed = ByteArrayParser.readUint16(value, 1) / 256f * MPH_PER_METRE_PER_SECOND;
			broadcaster.broadcastSensorData(ProvidedService.STRIDE, sensor, new StrideData(speed));
		} else if (BATTERY_LEVEL.equals(uuid)) {
			broadcaster.broadcastSensorData(ProvidedService.BATTERY, sensor,
					new BatteryData(ByteArrayParser.readUint8(value, 0)));
		} else if (SERIAL_NUMBER.equals(uuid)) {
			sensor.setSerialNumber(new String(value, Charset.forName("UTF-8")).trim());
		} else if (FIRMWARE_REVISION.equals(uuid)) {
			sensor.setFirmwareVersion(new String(value, Charset.forName("UTF-8")).trim());
		}
	}

	/**
	 * The GATT connection of one sensor. Its callbacks arrive on a binder thread and are handled
	 * on the main thread, as long as the connection is still the sensor's.
	 */
	private final class SensorConnection extends BluetoothGattCallback {

		/**
		 * The sensor.
		 */
		private final Sensor sensor;

		/**
		 * The service it was started for.
		 */
		private final ProvidedService service;

		/**
		 * Characteristics still to read.
		 */
		private final LinkedList<BluetoothGattCharacteristic> reads = new LinkedList<BluetoothGattCharacteristic>();

		/**
		 * Characteristics still to subscribe to.
		 */
		private final LinkedList<BluetoothGattCharacteristic> subscriptions = new LinkedList<BluetoothGattCharacteristic>();

		/**
		 * The connection.
		 */
		private BluetoothGatt gatt;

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
		private SensorConnection(final Sensor sensor, final ProvidedService service) {
			this.sensor = sensor;
			this.service = service;
		}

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
			onCharacteristicValue(characteristic, status == BluetoothGatt.GATT_SUCCESS, true);
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt changedGatt,
				final BluetoothGattCharacteristic characteristic) {
			onCharacteristicValue(characteristic, true, false);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt writtenGatt, final BluetoothGattDescriptor descriptor,
				final int status) {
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
			final UUID uuid = characteristic.getUuid();
			final byte[] value = characteristic.getValue();
			post(new Runnable() {

				@Override
				public void run() {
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
		private void post(final Runnable task) {
			handler.post(new Runnable() {

				@Override
				public void run() {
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
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				connected = true;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				close();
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
		private void onServicesDiscovered() {
			UUID profile = (service == ProvidedService.STRIDE) ? RUNNING_SPEED_AND_CADENCE_SERVICE : HEART_RATE_SERVICE;
			if (gatt.getService(profile) == null) {
				close();
				broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_ERROR, sensor, new ErrorData(
						ErrorData.SERVICE_NOT_SUPPORTED, "Sensor has no service " + profile));
				return;
			}
			add(reads, DEVICE_INFORMATION_SERVICE, SERIAL_NUMBER);
			add(reads, DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION);
			add(reads, BATTERY_SERVICE, BATTERY_LEVEL);
			add(subscriptions, profile, (service == ProvidedService.STRIDE) ? RSC_MEASUREMENT : HEART_RATE_MEASUREMENT);
			add(subscriptions, BATTERY_SERVICE, BATTERY_LEVEL);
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
		private void nextRequest() {
			while (!reads.isEmpty()) {
				if (gatt.readCharacteristic(reads.poll())) {
					return;
				}
			}
			while (!subscriptions.isEmpty()) {
				BluetoothGattCharacteristic characteristic = subscriptions.poll();
				BluetoothGattDescriptor configuration = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
				if (configuration != null && gatt.setCharacteristicNotification(characteristic, true)) {
					configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					if (gatt.writeDescriptor(configuration)) {
						return;
					}
				}
			}
			if (!started) {
				started = true;
				LOG.info("Sensor {} started", sensor);
				broadcaster.broadcastSensorEvent(SensorServiceEvent.SENSOR_STARTED, sensor);
			}
		}

		/**
		 * Closes the connection and forgets it.
		 */
		private void close() {
			connections.remove(sensor.getAddress());
			gatt.disconnect();
			gatt.close();
		}
	}
}
