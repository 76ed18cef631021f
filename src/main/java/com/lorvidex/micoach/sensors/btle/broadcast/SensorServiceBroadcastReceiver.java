/*
 * Turns the intents sent by SensorServiceBroadcaster and the system's Bluetooth state broadcasts
 * into typed callbacks that subclasses override. registerForAllEvent remembers the context it
 * registered with so unregister can undo it. onReceive then routes each intent: state changes
 * first, then any intent carrying a provided-service extra as sensor data, and otherwise by its
 * event extra. Data extras are cast to the class matching the service or event, so a sender must
 * pair them, e.g. RssiData with RSSI and ErrorData with SENSOR_NOT_FOUND or SENSOR_ERROR.
 */
package com.lorvidex.micoach.sensors.btle.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.lorvidex.micoach.sensors.btle.dto.BatteryData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.btle.dto.HeartRateData;
import com.lorvidex.micoach.sensors.btle.dto.RssiData;
import com.lorvidex.micoach.sensors.btle.dto.StrideData;
import com.lorvidex.micoach.sensors.event.SensorServiceEvent;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.sensors.sensor.broadcast.SensorServiceBroadcaster;

/**
 * Receives what the SensorServiceBroadcaster broadcasts, and Bluetooth's state changes, and hands
 * each on to the callback of its kind. Every callback does nothing here: override the ones you
 * need.
 * 
 */
public class SensorServiceBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Context the receiver is registered with, null while not registered.
	 */
	private Context registeredContext;

	/**
	 * Registers for every sensor service event, all sensor data and Bluetooth's state changes.
	 * 
	 * @param context
	 *            the context to register with
	 */
	public void registerForAllEvent(final Context context) {
		// Priority 0 is the IntentFilter default, so this registers the same as a filter with no
		// priority set.
		registerForAllEvent(context, 0);
	}

	/**
	 * Registers for every sensor service event, all sensor data and Bluetooth's state changes; an
	 * earlier registration is dropped.
	 * 
	 * @param context
	 *            the context to register with
	 * @param priority
	 *            priority of the intent filter
	 */
	public void registerForAllEvent(final Context context, final int priority) {
		// Dropping any earlier registration first means a second call never leaves the receiver
		// registered twice or with two contexts, and unregister later releases the right one.
		unregister();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SensorServiceEvent.SERVICE_STARTED.getAction());
		filter.addAction(SensorServiceEvent.SENSOR_STARTED.getAction());
		filter.addAction(ProvidedService.DISCOVERY.getAction());
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.setPriority(priority);
		context.registerReceiver(this, filter);
		// Stored only after registerReceiver returns, so if registration throws, the receiver
		// stays marked as unregistered.
		registeredContext = context;
	}

	/**
	 * Unregisters the receiver; does nothing when it is not registered.
	 */
	public void unregister() {
		if (registeredContext != null) {
			registeredContext.unregisterReceiver(this);
			// Cleared so a second unregister does nothing instead of calling unregisterReceiver on
			// a receiver that is not registered, which Android rejects with
			// IllegalArgumentException.
			registeredContext = null;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Checked first because the system's state intents carry none of the broadcaster's extras.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			// A missing extra reads as BluetoothAdapter.ERROR, which onBluetoothStateChanged maps
			// to no callback.
			onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR),
					intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR));
			return;
		}
		// Sensor and data are read before routing because both the data path and the event path
		// use them; either is null when the intent lacks that extra.
		Sensor sensor = intent.getParcelableExtra(SensorServiceBroadcaster.EXTRA_SENSOR);
		Parcelable data = intent.getParcelableExtra(SensorServiceBroadcaster.EXTRA_DATA);
		// The provided-service extra wins over the event extra: an intent carrying both goes only
		// to onData.
		if (intent.hasExtra(SensorServiceBroadcaster.EXTRA_PROVIDED_SERVICE)) {
			onData(ProvidedService.fromString(intent.getStringExtra(SensorServiceBroadcaster.EXTRA_PROVIDED_SERVICE)),
					sensor, data);
			return;
		}
		SensorServiceEvent event = SensorServiceEvent.findByExtra(intent.getStringExtra(SensorServiceBroadcaster.EXTRA_EVENT));
		// Reads 0 when the extra is absent; only the two searching callbacks use it.
		int serviceId = intent.getIntExtra(SensorServiceBroadcaster.EXTRA_SERVICE_ID, 0);
		// When findByExtra gives null, the intent is dropped without any callback.
		if (event == null) {
			return;
		}
		switch (event) {
		case SERVICE_SEARCHING_STARTED:
			// Only the searching events pass serviceId; the sensor callbacks get the sensor extra
			// instead.
			searchingStarted(serviceId);
			break;
		case SERVICE_SEARCHING_FINISHED:
			searchingStopped(serviceId);
			break;
		case SENSOR_STARTED:
			sensorStarted(sensor);
			break;
		case SENSOR_LOST:
			sensorLost(sensor);
			break;
		case SENSOR_STOPPED:
			sensorStopped(sensor);
			break;
		case SENSOR_FOUND:
			sensorFound(sensor);
			break;
		case SENSOR_NOT_FOUND:
			// The cast requires ErrorData for this event; a missing data extra reaches the
			// callback as null.
			sensorNotFound(sensor, (ErrorData) data);
			break;
		case SENSOR_ERROR:
			sensorError(sensor, (ErrorData) data);
			break;
		case SENSOR_SYNC_STARTED:
			sensorSyncStarted(sensor);
			break;
		default:
			// SENSOR_DATA comes with its provided service instead; the service's own state and the
			// watch's firmware and reboot events have no listener.
			break;
		}
	}

	/**
	 * Hands data on to the callback of its provided service.
	 * 
	 * @param service
	 *            the provided service
	 * @param sensor
	 *            the sensor
	 * @param data
	 *            the data
	 */
	private void onData(final ProvidedService service, final Sensor sensor, final Parcelable data) {
		// Services are compared by identity, which holds for enum constants; any service not
		// listed here, such as the watch's, falls through to receivedData with its data uncast.
		if (service == ProvidedService.RSSI) {
			// Unwraps the level here, so onRssiChanged gets the int in dBm rather than the
			// RssiData.
			onRssiChanged(sensor, ((RssiData) data).getRssiLevel());
		} else if (service == ProvidedService.HEART_RATE) {
			receivedHeartRate(sensor, (HeartRateData) data);
		} else if (service == ProvidedService.STRIDE) {
			receivedStride(sensor, (StrideData) data);
		} else if (service == ProvidedService.BATTERY) {
			receivedBattery(sensor, (BatteryData) data);
		} else {
			receivedData(service, sensor, data);
		}
	}

	/**
	 * Hands a Bluetooth state change on.
	 * 
	 * @param state
	 *            the new state
	 * @param previousState
	 *            the state before
	 */
	private void onBluetoothStateChanged(final int state, final int previousState) {
		// Only the four adapter states are mapped; any other value, including ERROR, calls
		// nothing.
		if (state == BluetoothAdapter.STATE_OFF) {
			onBluetoothOff(previousState);
		} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
			onBluetoothTurningOn(previousState);
		} else if (state == BluetoothAdapter.STATE_ON) {
			onBluetoothOn(previousState);
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
			onBluetoothTurningOff(previousState);
		}
	}

	/**
	 * A search started.
	 * 
	 * @param serviceId
	 *            id of the service
	 */
	public void searchingStarted(final int serviceId) {
	}

	/**
	 * A search ended.
	 * 
	 * @param serviceId
	 *            id of the service
	 */
	public void searchingStopped(final int serviceId) {
	}

	/**
	 * A sensor started.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void sensorStarted(final Sensor sensor) {
	}

	/**
	 * A running sensor was lost.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void sensorLost(final Sensor sensor) {
	}

	/**
	 * A sensor stopped.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void sensorStopped(final Sensor sensor) {
	}

	/**
	 * A search found a sensor.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void sensorFound(final Sensor sensor) {
	}

	/**
	 * A sensor could not be reached.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param error
	 *            the error
	 */
	public void sensorNotFound(final Sensor sensor, final ErrorData error) {
	}

	/**
	 * No sensor was found.
	 */
	public void sensorNotFound() {
	}

	/**
	 * A sensor failed.
	 * 
	 * @param sensor
	 *            the sensor, may be null
	 * @param error
	 *            the error
	 */
	public void sensorError(final Sensor sensor, final ErrorData error) {
	}

	/**
	 * A sensor started to sync.
	 * 
	 * @param sensor
	 *            the sensor
	 */
	public void sensorSyncStarted(final Sensor sensor) {
	}

	/**
	 * A sensor was received at a new signal strength.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param rssi
	 *            the signal strength in dBm
	 */
	public void onRssiChanged(final Sensor sensor, final int rssi) {
	}

	/**
	 * A sensor measured the heart rate.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param heartRateData
	 *            the heart rate
	 */
	public void receivedHeartRate(final Sensor sensor, final HeartRateData heartRateData) {
	}

	/**
	 * A sensor measured the running speed.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param strideData
	 *            the speed
	 */
	public void receivedStride(final Sensor sensor, final StrideData strideData) {
	}

	/**
	 * A sensor told its battery level.
	 * 
	 * @param sensor
	 *            the sensor
	 * @param batteryData
	 *            the battery level
	 */
	public void receivedBattery(final Sensor sensor, final BatteryData batteryData) {
	}

	/**
	 * A sensor sent data of another provided service (the watch's BATELLI_* services).
	 * 
	 * @param service
	 *            the provided service
	 * @param sensor
	 *            the sensor
	 * @param data
	 *            the data
	 */
	public void receivedData(final ProvidedService service, final Sensor sensor, final Parcelable data) {
	}

	/**
	 * Bluetooth is off.
	 * 
	 * @param previousState
	 *            the state before
	 */
	public void onBluetoothOff(final int previousState) {
	}

	/**
	 * Bluetooth is on.
	 * 
	 * @param previousState
	 *            the state before
	 */
	public void onBluetoothOn(final int previousState) {
	}

	/**
	 * Bluetooth is turning off.
	 * 
	 * @param previousState
	 *            the state before
	 */
	public void onBluetoothTurningOff(final int previousState) {
	}

	/**
	 * Bluetooth is turning on.
	 * 
	 * @param previousState
	 *            the state before
	 */
	public void onBluetoothTurningOn(final int previousState) {
	}
}
