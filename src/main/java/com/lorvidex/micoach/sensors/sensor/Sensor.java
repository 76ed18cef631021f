/*
 * Describes one sensor and travels between components as a Parcelable. Its identity is the address
 * alone: equals and hashCode ignore name, services and device information, so a copy rebuilt from
 * a parcel or from SensorDatabase matches the original. The parcel layout is address, name,
 * serviceId, serialNumber, firmwareVersion, then the provided services as an array of enum names,
 * and CREATOR reads them back in that order.
 */
package com.lorvidex.micoach.sensors.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;
import java.util.Set;

/**
 * A sensor found by a sensor service: its Bluetooth address (its identity), its name, the
 * services it provides and what its device information tells. Two sensors are equal when their
 * addresses are, so copies that travel in intents and broadcasts match the original.
 * 
 */
public class Sensor implements Parcelable {

	/**
	 * Connection type of sensors reached over Bluetooth Low Energy.
	 */
	public static final int CONNECTION_TYPE_BLUETOOTH_LE = 1;

	/**
	 * Creator of sensors from a parcel.
	 */
	public static final Parcelable.Creator<Sensor> CREATOR = new Parcelable.Creator<Sensor>() {

		@Override
		public Sensor createFromParcel(final Parcel source) {
			// Starts with an empty set and fills it below, after the two nullable strings, because
			// the services were written last.
			Sensor sensor = new Sensor(source.readString(), source.readString(), source.readInt(),
					EnumSet.noneOf(ProvidedService.class));
			sensor.serialNumber = source.readString();
			sensor.firmwareVersion = source.readString();
			// valueOf turns each written enum name back into its constant; a name with no matching
			// constant throws IllegalArgumentException.
			for (String service : source.createStringArray()) {
				sensor.providedServices.add(ProvidedService.valueOf(service));
			}
			return sensor;
		}

		@Override
		public Sensor[] newArray(final int size) {
			return new Sensor[size];
		}
	};

	/**
	 * Bluetooth address.
	 */
	private final String address;

	/**
	 * Name, never null.
	 */
	private final String name;

	/**
	 * Id of the sensor service that found the sensor.
	 */
	private final int serviceId;

	/**
	 * Services the sensor provides.
	 */
	private final Set<ProvidedService> providedServices;

	/**
	 * Serial number, null until known.
	 */
	private String serialNumber;

	/**
	 * Firmware version, null until known.
	 */
	private String firmwareVersion;

	/**
	 * Creates a sensor.
	 * 
	 * @param address
	 *            Bluetooth address
	 * @param name
	 *            name; null gives an empty name
	 * @param serviceId
	 *            id of the sensor service that found the sensor
	 * @param providedServices
	 *            services the sensor provides
	 */
	public Sensor(final String address, final String name, final int serviceId,
			final Set<ProvidedService> providedServices) {
		this.address = address;
		// An empty string replaces null, which keeps getName from ever returning null.
		this.name = (name != null) ? name : "";
		this.serviceId = serviceId;
		// The given set is copied into a fresh EnumSet, so later changes to the caller's set do
		// not reach the sensor; a null set throws NullPointerException at addAll.
		this.providedServices = EnumSet.noneOf(ProvidedService.class);
		this.providedServices.addAll(providedServices);
	}

	/**
	 * @return the Bluetooth address, the sensor's identity
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the name, never null
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the id of the sensor service that found the sensor
	 */
	public int getServiceId() {
		return serviceId;
	}

	/**
	 * @return the connection type, {@link #CONNECTION_TYPE_BLUETOOTH_LE}
	 */
	public int getConnectionType() {
		// Always the BLE type; this class produces no other connection type.
		return CONNECTION_TYPE_BLUETOOTH_LE;
	}

	/**
	 * @return the services the sensor provides, never null
	 */
	public Set<ProvidedService> getProvidedServices() {
		// Returns the internal set itself, so changes made through it change this sensor.
		return providedServices;
	}

	/**
	 * @return the serial number, or null when not known
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @param serialNumber
	 *            the serial number read from the sensor
	 */
	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return the firmware version, or null when not known
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion
	 *            the firmware version read from the sensor
	 */
	public void setFirmwareVersion(final String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	@Override
	public boolean equals(final Object other) {
		// instanceof is false for null, so equals(null) is false; only the address is compared.
		return (other instanceof Sensor) && address.equals(((Sensor) other).address);
	}

	@Override
	public int hashCode() {
		// Hashes the address only, consistent with equals, so sensors work as set and map keys by
		// address.
		return address.hashCode();
	}

	@Override
	public String toString() {
		return "Sensor [name=" + name + ", address=" + address + ", serialNumber=" + serialNumber
				+ ", firmwareVersion=" + firmwareVersion + ", providedServices=" + providedServices + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(address);
		dest.writeString(name);
		dest.writeInt(serviceId);
		dest.writeString(serialNumber);
		dest.writeString(firmwareVersion);
		// Enum names are written rather than ordinals, so the parcel depends on the constant names
		// and not on their order.
		String[] services = new String[providedServices.size()];
		int index = 0;
		for (ProvidedService service : providedServices) {
			services[index++] = service.name();
		}
		dest.writeStringArray(services);
	}
}
