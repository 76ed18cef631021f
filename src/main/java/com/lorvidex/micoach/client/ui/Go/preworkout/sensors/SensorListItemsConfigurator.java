package com.lorvidex.micoach.client.ui.Go.preworkout.sensors;

import android.widget.ListAdapter;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.Go.preworkout.ListItem;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;

import java.util.List;

/**
 * Small helper class which can be used by the different controllers to create a
 * set of ListItems for their sensor related configuration.
 * 
 */
public final class SensorListItemsConfigurator {

	private SensorListItemsConfigurator() {
	}

	/**
	 * Called by the controller to generate all sensor related {@link ListItem}
	 * objects required and add them to the supplied list.
	 *
	 *
	 * @param listItems
	 *            a list to be populated with ListItems
	 * @param sensorService
	 *            sensor service
	 * @param sensorDatabase
	 *            sensor database
	 * @param localSettingsService
	 *            local settings service
	 */
	public static void configure(boolean isSfWorkout,
								 List<ListItem> listItems, SensorService sensorService, 
			SensorDatabase sensorDatabase, LocalSettingsService localSettingsService, ListAdapter adapter) {
		// Throws rather than adding no rows when sensors are unsupported.
		if (sensorService == null || !sensorService.isAvailable()) {
			throw new IllegalStateException("No sensor support.");
		}

		// Rows are appended in the order FitSmart, HRM, then SDM. Each is added only when the
		// database has a sensor for its service.
		SensorCheckBoxListItem batelliCheckbox = configureBatelli(
				listItems, sensorDatabase, localSettingsService);
		SensorCheckBoxListItem hrmCheckbox = configureHRM(listItems, sensorDatabase, localSettingsService);
		// The SDM row is left out for SF workouts.
		if (!isSfWorkout) {
			configureSDM(listItems, sensorDatabase, localSettingsService);
		}
		// Runs only after all rows exist. It has an effect only when both the FitSmart and HRM
		// rows were added.
		setupMutualExclusion(batelliCheckbox, hrmCheckbox, adapter);
	}
	
	/**
	 * Adds a <code>ListItem</code> of 'FitSmart Sensor' type if
	 * supported sensor exists in the sensor database.
	 * 
	 * @param listItems
	 *            a list to be populated with ListItems
	 * @param sensorDatabase
	 *            sensor database
	 * @param localSettingsService
	 *            local settings service
	 * @return <code>SensorCheckBoxListItem</code> instance
	 */
	private static SensorCheckBoxListItem configureBatelli(
			List<ListItem> listItems, SensorDatabase sensorDatabase,
			LocalSettingsService localSettingsService) {

		// Stays null when no sensor provides the service; setupMutualExclusion accepts that.
		SensorCheckBoxListItem retval = null;
		boolean isServicePresent = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE) != null;

		if (isServicePresent) {
			boolean isOn = localSettingsService.isBatelliDualModeEnabledForWorkout();

			SensorCheckBoxListItem listItem = createSensorCheckbox(
					R.string.fitsmart_name,
					1403L,
					localSettingsService,
					isOn);

			retval = listItem;
			listItems.add(listItem);
		}
		return retval;
	}

	/**
	 * Adds a <code>ListItem</code> of 'Heart rate monitor' type if
	 * supported sensor exists in the sensor database.
	 * 
	 * @param listItems
	 *            a list to be populated with ListItems
	 * @param sensorDatabase
	 *            sensor database
	 * @param localSettingsService
	 *            local settings service
	 */
	private static SensorCheckBoxListItem configureHRM(List<ListItem> listItems,
			SensorDatabase sensorDatabase,
			LocalSettingsService localSettingsService) {
		SensorCheckBoxListItem retval = null;
		boolean isServicePresent = sensorDatabase.getSensorForService(ProvidedService.HEART_RATE) != null;

		if (isServicePresent) {
			boolean isOn = localSettingsService.isHRMEnabledForWorkout();
			SensorCheckBoxListItem listItem = createSensorCheckbox(R.string.kWorkoutPreviewHRMStr,
					-5384175356037717317L, localSettingsService, isOn);

			retval = listItem;
			listItems.add(listItem);
		}
		return retval;
	}

	/**
	 * Adds a <code>ListItem</code> of 'SDM meter' type if
	 * supported sensor exists in the sensor database.
	 * 
	 * @param listItems
	 *            a list to be populated with ListItems
	 * @param sensorDatabase
	 *            sensor database
	 * @param localSettingsService
	 *            local settings service
	 */
	private static void configureSDM(List<ListItem> listItems,
			SensorDatabase sensorDatabase,
			LocalSettingsService localSettingsService) {
		boolean isServicePresent = sensorDatabase.getSensorForService(ProvidedService.STRIDE) != null;

		if (isServicePresent) {
			boolean isOn = localSettingsService.isSDMEnabledForWorkout();
			SensorCheckBoxListItem listItem = createSensorCheckbox(
					R.string.kWorkoutPreviewSDMStr,
					-5385582387307109862L,
					localSettingsService,
					isOn);
			listItems.add(listItem);
		}
	}

	/**
	 * Creates an instance of {@link SensorCheckBoxListItem} for specified
	 * parameters.
	 * 
	 * @param resIdLabel
	 *            string resource id for the item label
	 * @param settingsKey
	 *            local setting key used for references in storage
	 * @param localSettingsService
	 *            local settings service
	 * @param isOn
	 *            switch state
	 * @return new <code>SensorCheckBoxListItem</code> instance
	 */
	private static SensorCheckBoxListItem createSensorCheckbox(
			int resIdLabel,
			long settingsKey,
			LocalSettingsService localSettingsService,
			boolean isOn) {
		// The initial label must match isOn. Later labels come from the resIdTrue and resIdFalse
		// values set below.
		final int stringId = isOn ? R.string.kSDMOnStr : R.string.kSDMOffStr;
		final SensorCheckBoxListItem item = new SensorCheckBoxListItem(resIdLabel,
				stringId, true, isOn, localSettingsService);

		item.m_UserStoreSettingId = settingsKey;
		// Stored values are 1 for on and 2 for off, for every sensor key.
		item.m_UserStoreTrueValueId = 1;
		item.m_UserStoreFalseValueId = 2;
		// All sensor rows share the same on and off label strings.
		item.resIdTrue = R.string.kSDMOnStr;
		item.resIdFalse = R.string.kSDMOffStr;
		return item;
	}

	/**
	 * This makes the selection of batelli dual mode and HRM mutually exclusive.
	 * If both items are on, the HRM item is turned off. If one of them is on,
	 * the other switch is disabled.
	 * 
	 * @param batelliCheckbox
	 *            batelli DM checkbox
	 * @param hrmCheckbox
	 *            hrm checkbox
	 * @param adapter
	 *            list adapter
	 */
	private static void setupMutualExclusion(SensorCheckBoxListItem batelliCheckbox,
			SensorCheckBoxListItem hrmCheckbox, ListAdapter adapter) {
		// Exclusion applies only when both rows exist.
		if (batelliCheckbox != null && hrmCheckbox != null) {
			// first check if both are on. in this case turn off HRM.
			if (batelliCheckbox.isChecked() && hrmCheckbox.isChecked()) {
				// isChecked() is true here, so this turns HRM off and also saves 2 under its key.
				hrmCheckbox.changeCheckedState(!hrmCheckbox.isChecked());
			}

			// check if one item is on
			if (batelliCheckbox.isChecked()) {
				hrmCheckbox.setEnabled(false);
			}
			if (hrmCheckbox.isChecked()) {
				batelliCheckbox.setEnabled(false);
			}

			// initialize the mutual exclusion for both items
			batelliCheckbox.setExclusion(hrmCheckbox, adapter);
			hrmCheckbox.setExclusion(batelliCheckbox, adapter);
		}
	}
	
	/**
	 * True if any sensor row is checked; false for an empty list or one with no sensor rows. GPS
	 * rows do not count, because they are not SensorCheckBoxListItem.
	 */
	public static boolean hasTurnedOnSensor(List<ListItem> listItems) {
		boolean retval = false;
		for(ListItem l : listItems) {
			if(l instanceof SensorCheckBoxListItem) {
				retval = ((SensorCheckBoxListItem)l).isChecked();
				if (retval) {
					break;
				}
			}
		}
		return retval;
	}
	
	/**
	 * True as soon as any sensor row exists, whether or not it is checked.
	 */
	public static boolean hasBTLESensorOption(List<ListItem> listItems) {
		boolean retval = false;
		for(ListItem l : listItems) {
			if(l instanceof SensorCheckBoxListItem) {
				retval = true;
				break;
			}
		}
		return retval;
	}
}
