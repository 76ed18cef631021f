/*
 * Persists which sensor is paired for each provided service, as a JSON string in a private
 * preferences file keyed by the service's enum name. getSensorForService rebuilds a Sensor from
 * that JSON. setSensorForService removes the same sensor, matched by address through
 * Sensor.equals, from every other key, then writes it under the given one in a single editor, so a
 * sensor is stored under at most one service.
 */
package com.lorvidex.micoach.sensors.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.google.inject.Inject;

import java.util.EnumSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The paired sensors, one per provided service (HEART_RATE, STRIDE, JUMP, BATELLI_SERVICE), kept
 * in the app's preferences. A sensor is stored under one service only.
 * 
 */
public class SensorDatabase {

	/**
	 * Name of the preferences file.
	 */
	private static final String PREFERENCES_NAME = "sensor_database";

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SensorDatabase.class.getSimpleName());

	/**
	 * Where the sensors are kept.
	 */
	private final SharedPreferences preferences;

	/**
	 * Creates the database.
	 * 
	 * @param context
	 *            a context of the app
	 */
	@Inject
	public SensorDatabase(final Context context) {
		// Every instance opens the same file by name, so all instances share one store.
		this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Gets the sensor paired for a service.
	 * 
	 * @param service
	 *            the service
	 * @return the sensor, or null when none is paired
	 */
	public Sensor getSensorForService(final ProvidedService service) {
		String stored = preferences.getString(service.name(), null);
		if (stored == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(stored);
			Set<ProvidedService> services = EnumSet.noneOf(ProvidedService.class);
			// A missing key makes getJSONArray or the get calls throw JSONException, which ends in
			// null below; serialNumber and firmwareVersion are optional and read as null when
			// absent.
			JSONArray servicesJson = json.getJSONArray("providedServices");
			for (int index = 0; index < servicesJson.length(); index++) {
				services.add(ProvidedService.valueOf(servicesJson.getString(index)));
			}
			Sensor sensor = new Sensor(json.getString("address"), json.getString("name"), json.getInt("serviceId"),
					services);
			sensor.setSerialNumber(json.optString("serialNumber", null));
			sensor.setFirmwareVersion(json.optString("firmwareVersion", null));
			return sensor;
		} catch (JSONException e) {
			LOG.error("Stored sensor for " + service + " is unreadable", e);
			return null;
		}
	}

	/**
	 * Pairs a sensor for a service; the sensor is taken off any other service it was stored
	 * under.
	 * 
	 * @param service
	 *            the service
	 * @param sensor
	 *            the sensor
	 */
	public void setSensorForService(final ProvidedService service, final Sensor sensor) {
		SharedPreferences.Editor editor = preferences.edit();
		for (ProvidedService other : ProvidedService.values()) {
			// Each lookup parses that key's JSON; unreadable entries give null and are left in
			// place.
			Sensor stored = getSensorForService(other);
			if (stored != null && stored.equals(sensor)) {
				editor.remove(other.name());
			}
		}
		try {
			// A null serial number or firmware version makes JSONObject.put remove the key instead
			// of storing null, and optString in getSensorForService then reads null again.
			JSONObject json = new JSONObject().put("address", sensor.getAddress()).put("name", sensor.getName())
					.put("serviceId", sensor.getServiceId()).put("serialNumber", sensor.getSerialNumber())
					.put("firmwareVersion", sensor.getFirmwareVersion());
			JSONArray services = new JSONArray();
			for (ProvidedService providedService : sensor.getProvidedServices()) {
				services.put(providedService.name());
			}
			// Editor applies removals before puts, so even when the sensor was already stored
			// under this service, the new entry survives.
			editor.putString(service.name(), json.put("providedServices", services).toString());
		} catch (JSONException e) {
			// Nothing has been applied when this throws, because apply comes only after the JSON
			// is built.
			throw new IllegalArgumentException("Sensor cannot be stored: " + sensor, e);
		}
		// apply writes to disk in the background; the in-memory preferences show the change at
		// once.
		editor.apply();
	}

	/**
	 * Unpairs the sensor of a service.
	 * 
	 * @param service
	 *            the service
	 */
	public void clearSensorForService(final ProvidedService service) {
		preferences.edit().remove(service.name()).apply();
	}
}
