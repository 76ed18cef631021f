/*
 * Drives one search and pairing session. onResume registers the receiver and starts discovery with
 * the model's filters. Found sensors go into both the sensors list and the adapter, so a list
 * position maps to a sensor. A tap stops discovery and hands the sensor to a pairing strategy from
 * the factory. The pairing flag carries across stop events and across pause and resume.
 */
package com.lorvidex.micoach.sensor.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensor.search.controller.DevicePairingStrategy;
import com.lorvidex.micoach.sensor.search.controller.DeviceSearchModelFactory;
import com.lorvidex.micoach.sensor.search.model.DeviceSearchModel;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.AdidasButton;
import com.lorvidex.ui.widget.AdidasTextView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Searches for the sensors of one device type, named by the int extra "extraDeviceType" (1 BTLE
 * HRM, 3 BTLE speed cell, 4 X-CELL), lists what is found and pairs the sensor the user picks. The
 * paired sensor, stored in the sensor database and enabled for workouts, goes back in
 * "extra_sensor" with RESULT_OK.
 */
public class DeviceSearchActivity extends AdidasBaseActivity
{
    /**
     * Passed to the factory's getRequestedDeviceType; an id the factory does not know gives a null
     * model, and every later use of deviceSearchModel relies on a known id.
     */
    @InjectExtra("extraDeviceType")
    private int deviceType;

    @InjectView(R.id.device_search_status)
    private AdidasTextView statusText;

    @InjectView(R.id.device_search_list)
    private ListView sensorList;

    @InjectView(R.id.device_search_button)
    private AdidasButton searchButton;

    @Inject
    private DeviceSearchModelFactory deviceSearchModelFactory;

    @Inject
    private LocalSettingsService localSettingsService;

    private DeviceSearchModel deviceSearchModel;

    /**
     * Kept in step with the adapter: each sensor is added to both at once, so the position a tap
     * reports indexes this list.
     */
    private final List<Sensor> sensors = new ArrayList<Sensor>();

    private ArrayAdapter<String> adapter;

    /**
     * True from a pick until the pairing fails; while it is set, stop events leave the status
     * alone and onResume starts no new search.
     */
    private boolean pairing;

    private final SensorServiceBroadcastReceiver searchReceiver = new SensorServiceBroadcastReceiver()
    {
        @Override
        public void sensorFound(Sensor sensor)
        {
            // Discovery may report a sensor more than once; contains uses Sensor's equals, so a
            // repeat adds no second row.
            if (!sensors.contains(sensor))
            {
                sensors.add(sensor);
                adapter.add(sensor.getName());
            }
        }

        @Override
        public void searchingStarted(int serviceId)
        {
            setState(R.string.automatic_batelli_pairing_searching, false);
        }

        @Override
        public void searchingStopped(int serviceId)
        {
            // A stop for a pick, or before a new search, is not the end of the search.
            if (!pairing)
            {
                // Example: a search that found nothing shows no_devices_found, and one that found
                // two sensors shows device_search_pick; both bring back the search button.
                setState(sensors.isEmpty() ? R.string.no_devices_found : R.string.device_search_pick, true);
            }
        }
    };

    private final DevicePairingStrategy.OnPairListener pairListener = new DevicePairingStrategy.OnPairListener()
    {
        @Override
        public void onPairFinished(Sensor sensor)
        {
            // The paired devices screen turns these off when the sensor is removed.
            if (deviceSearchModel.getMainService() == ProvidedService.STRIDE)
            {
                localSettingsService.setSDMEnabledForWorkout(true);
            }
            else
            {
                localSettingsService.setHRMEnabledForWorkout(true);
            }
            Intent intent = new Intent();
            intent.putExtra("extra_sensor", sensor);
            // The caller gets the paired sensor under extra_sensor; finish ends the screen, and
            // its onPause stops discovery.
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPairFailed(Sensor sensor)
        {
            // Clearing the flag and re-enabling the list let the user pick again from the sensors
            // already found.
            pairing = false;
            sensorList.setEnabled(true);
            setState(R.string.pairing_device_error_title, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceSearchModel = deviceSearchModelFactory.getRequestedDeviceType(deviceType);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        sensorList.setAdapter(adapter);
        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                pair(sensors.get(position));
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a fresh search; sensors found earlier stay listed, because neither list
                // is cleared.
                SensorHelper.startDiscovery(DeviceSearchActivity.this, deviceSearchModel.getFilters());
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered before discovery starts, so the events of that search reach the receiver.
        searchReceiver.registerForAllEvent(this);
        if (!pairing)
        {
            SensorHelper.startDiscovery(this, deviceSearchModel.getFilters());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        searchReceiver.unregister();
        // Runs whenever the screen leaves the front, also during pairing, where pair has already
        // stopped discovery.
        SensorHelper.stopDiscovery(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void pair(Sensor sensor)
    {
        // Set before stopDiscovery, so the stop event it may raise leaves the status on the
        // pairing text.
        pairing = true;
        // Disabled so a second tap cannot start a second pairing while this one runs.
        sensorList.setEnabled(false);
        setState(R.string.automatic_batelli_pairing_pairing, false);
        SensorHelper.stopDiscovery(this);
        // A new strategy is made for every pick; it registers its own receiver and reports back
        // through pairListener.
        deviceSearchModelFactory.getPairingStrategy(deviceSearchModel.getMainService(), pairListener).pair(sensor,
                        deviceSearchModel.getMainService());
    }

    private void setState(int text, boolean showSearchButton)
    {
        statusText.setText(text);
        // GONE rather than INVISIBLE, so the button takes no space while a search or pairing runs.
        searchButton.setVisibility(showSearchButton ? View.VISIBLE : View.GONE);
    }
}
