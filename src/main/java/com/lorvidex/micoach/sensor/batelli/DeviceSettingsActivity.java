/*
 * Shows a device settings screen with a menu of setting pages and a read-only list of firmware
 * version and serial number, driven by the DeviceInfo passed as the DEVICE_INTENT_NAME extra.
 * Creating the screen starts the sync service, and finish() sends it a stop request for the sensor
 * stored for BATELLI_SERVICE. On each start, pending changes flagged in the shared preferences
 * trigger one sync request for that sensor. On resume, a dirty preferences flag shows a warning in
 * the notification bar. Tapping a menu row opens the metrics, splits or clock settings activity,
 * each receiving the same DeviceInfo.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.models.NotificationItem;
import com.lorvidex.micoach.sensor.batelli.models.NotificationType;
import com.lorvidex.micoach.sensor.batelli.sync.BatelliSyncServiceHelper;
import com.lorvidex.micoach.sensor.batelli.ui.NotificationBar;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.AdidasIndexableListView;
import com.lorvidex.ui.widget.AdidasTextView;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class DeviceSettingsActivity extends AdidasRoboActivity {

    /**
     * Key shared by this screen and the settings activities it launches, so each of them reads the
     * DeviceInfo under this name.
     */
    public static final String DEVICE_INTENT_NAME = "device_intent_name";

    /**
     * Row count of the device info list: row 0 shows firmware and row 1 shows the serial number,
     * so this must match the cases in DeviceInfoListViewAdapter.getView.
     */
    private static final int OPTION_COUNT = 2;

    @InjectView(R.id.DeviceSettings_NotificationBar_notificationBar)
    private NotificationBar notificationBar;

    /**
     * Needed non-null: the notification text, the info rows and every launched settings page
     * dereference or forward it.
     */
    @InjectExtra(DEVICE_INTENT_NAME)
    private DeviceInfo deviceInfo;

    @InjectResource(R.string.device_firmware)
    private String firmware;

    @InjectResource(R.string.device_serial_number)
    private String serialNumber;

    @InjectView(R.id.DeviceSettings_AdidasIndexableListView_options_list)
    private AdidasIndexableListView optionsListView;

    @InjectView(R.id.DeviceSettings_AdidasIndexableListView_deviceInfo)
    private AdidasIndexableListView deviceInfoListView;

    private DeviceSettingsAdapter optionsListViewAdapter;

    @Inject
    private BatelliSharedPreferencesHelper batelliSharedPreferencesHelper;

    @Inject
    private SensorDatabase sensorDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        enableActionBarBack();
        initViews();
        // Started here and paired with the stop request in finish(), so the service runs while
        // this screen is in use.
        BatelliSyncServiceHelper.startService(this);
    }

    private void initViews() {
        initOptionsListView();
        initDeviceInfoListView();
    }

    private void initOptionsListView() {
        optionsListViewAdapter = new DeviceSettingsAdapter(this);
        optionsListView.setAdapter(optionsListViewAdapter);
        optionsListView.setOnItemClickListener(onItemClickListener);

    }

    private void initDeviceInfoListView() {
        deviceInfoListView.setAdapter(new DeviceInfoListViewAdapter());
        // The info list only displays values, so its rows are disabled rather than given a click
        // listener.
        deviceInfoListView.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void enableActionBarBack() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onStart() {
        // Looked up again on each start, because the stored sensor can change while the screen is
        // in the background.
        Sensor batelliSensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
        if (batelliSharedPreferencesHelper.isSettingsChanged() || batelliSharedPreferencesHelper.isWorkoutListChanged()) {
            if (batelliSensor != null) {
                // Only one request is sent per start: when both flags are set, the config-only
                // sync wins and the workout sync is not sent. With no stored sensor, neither is
                // sent.
                if (batelliSharedPreferencesHelper.isSettingsChanged()) {
                    BatelliSyncServiceHelper.sendSyncConfigOnlyRequest(this, batelliSensor);
                }
                else if (batelliSharedPreferencesHelper.isWorkoutListChanged()) {
                    BatelliSyncServiceHelper.sendSyncWorkoutsRequest(this, batelliSensor);
                }
            }
        }

        super.onStart();
    }

    @Override
    public void finish() {
        // Fetched fresh and passed on even if the lookup returns null; the stop request is sent
        // before the activity actually finishes.
        Sensor batelliSensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
        BatelliSyncServiceHelper.sendStopRequest(this, batelliSensor);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a warning appears as soon as the preferences become dirty
        // after a return from one of the settings pages.
        if (batelliSharedPreferencesHelper.isDirty()) {
            showNotificationItem();
        }
    }

  

    private void showNotificationItem() {
        // The warning text is built from the device name, which is why deviceInfo must be set
        // before the activity resumes.
        NotificationItem notificationItem =
                new NotificationItem(NotificationType.WARNING,
                        getString(R.string.notification_bar_sync_dev, deviceInfo.getName()));

        notificationBar.setNotificationItem(notificationItem);
    }

    private void launchInWorkoutDisplay() {
        Intent inWorkoutIntent = new Intent(this, SettingsMetricsActivity.class);
        inWorkoutIntent.putExtra(DEVICE_INTENT_NAME, deviceInfo);
        startActivity(inWorkoutIntent);
    }

    private void launchManualSplits() {
        Intent splitsIntent = new Intent(this, SettingsSplitsActivity.class);
        splitsIntent.putExtra(DEVICE_INTENT_NAME, deviceInfo);
        startActivity(splitsIntent);
    }

    private void launchClock() {
        Intent clockIntent = new Intent(this, SettingsClockActivity.class);
        clockIntent.putExtra(DEVICE_INTENT_NAME, deviceInfo);
        startActivity(clockIntent);
    }

    private void launchDeviceDetails() {
        // Treats "device details" as going back to the previous screen rather than opening a new
        // one.
        onBackPressed();
    }

    /**
     * Inner, non-static adapter because it reads the activity's deviceInfo and the injected
     * firmware and serial number labels directly.
     */
    private class DeviceInfoListViewAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater;

        public DeviceInfoListViewAdapter() {
            layoutInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return OPTION_COUNT;
        }

        @Override
        public DeviceInfo getItem(int position) {
            // Each row is backed by the same DeviceInfo; getView picks which field to show by
            // position.
            return deviceInfo;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            View view = convertView;
            ViewHolder holder;

            // A fresh row is inflated and its text views cached in a ViewHolder tag; recycled rows
            // reuse the tag so findViewById runs only once per row view.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_item_device_info, viewGroup, false);
                holder = new ViewHolder();
                holder.infoTextView = (AdidasTextView) view.findViewById(R.id.device_info_AdidasTextView_info);
                holder.valueTextView = (AdidasTextView) view.findViewById(R.id.device_info_AdidasTextView_value);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // Position 0 pairs the firmware label with getFirmwareVersion(), and position 1 pairs
            // the serial number label with getSerialNumber(); any other position leaves the row
            // unchanged.
            switch (position) {
                case 0:
                    holder.infoTextView.setText(firmware);
                    holder.valueTextView.setText(deviceInfo.getFirmwareVersion());
                    break;

                case 1:
                    holder.infoTextView.setText(serialNumber);
                    holder.valueTextView.setText(deviceInfo.getSerialNumber());
                    break;

                default:
                    break;
            }

            return view;
        }

        private class ViewHolder {
            AdidasTextView infoTextView;
            AdidasTextView valueTextView;
        }
    }

    /**
     * Static, so it holds only the inflater and the option titles read once from the
     * device_settings_options_list string array; the array's order decides which launcher each row
     * triggers.
     */
    private static class DeviceSettingsAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;

        private final List<String> settigns;

        public DeviceSettingsAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
            // The list is fixed-size and backed by the resource array, so the row count changes
            // only with the array.
            settigns = Arrays.asList(context.getResources().getStringArray(R.array.device_settings_options_list));
        }

        @Override
        public int getCount() {
            return settigns.size();
        }

        @Override
        public String getItem(int position) {
            return settigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ViewHolder holder;

            // Same holder pattern as the info list: inflate and tag once, then reuse the cached
            // title view when a row is recycled.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_item_settings, parent, false);
                holder = new ViewHolder();
                holder.titleTextView = (AdidasTextView) view.findViewById(R.id.device_settings_adidastextview_title);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            String title = settigns.get(position);
            holder.titleTextView.setText(title);

            return view;
        }

        private static class ViewHolder {
            AdidasTextView titleTextView;
        }

    }

    /**
     * Maps rows by position to match the order of the options array: 0 opens in-workout display
     * metrics, 1 opens manual splits, 2 opens the clock. Taps on any further row do nothing, so
     * new array entries need a case here.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {

                case 0:
                    launchInWorkoutDisplay();
                    break;

                case 1:
                    launchManualSplits();
                    break;

                case 2:
                    launchClock();
                    break;

                default:
                    break;
            }
        }
    };

}
