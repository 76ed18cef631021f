/*
 * Hosts the workouts screen for the device passed in as an intent extra. It builds a
 * BatelliWorkoutsController from injected services and exposes it through BatelliWorkoutContext.
 * It starts the sync service on create and sends a stop request on each stop. When the screen
 * finishes after the workout list has changed, it asks the service to sync workouts.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;
import com.lorvidex.micoach.sensor.batelli.fragments.BatelliWorkoutContext;
import com.lorvidex.micoach.sensor.batelli.fragments.BatelliWorkoutProvider;
import com.lorvidex.micoach.sensor.batelli.fragments.BatelliWorkoutsController;
import com.lorvidex.micoach.sensor.batelli.fragments.TabsFragment;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.sync.BatelliSyncServiceHelper;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectFragment;

public class WorkoutsActivity extends AdidasRoboActivity implements BatelliWorkoutContext {

    /**
     * Extra key under which the caller must put the DeviceInfo that is injected into deviceInfo.
     */
    public static final String DEVICE_INTENT_NAME = "device_intent_name";

    @InjectExtra(value = DEVICE_INTENT_NAME)
    private DeviceInfo deviceInfo;

    @InjectFragment(R.id.tabs_fragment)
    private TabsFragment fragment;

    @Inject
    private BatelliWorkoutsService batelliWorkoutsService;

    @Inject
    private BatelliWorkoutProvider workoutProvider;
    
    @Inject
    private SensorDatabase sensorDatabase;
    
    @Inject
    private BatelliSharedPreferencesHelper preferencesHelper;
    
    /**
     * A second field of the same helper type, read only in finish; preferencesHelper is the one
     * handed to the controller.
     */
    @Inject
    private BatelliSharedPreferencesHelper batelliSharedPreferencesHelper;

    private BatelliWorkoutsController batelliWorkoutsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_workouts);
        enableActionBarBack();
        // Created once per activity instance; getBatelliWorkoutsController returns null until this
        // has run.
        batelliWorkoutsController = new BatelliWorkoutsController(this, batelliWorkoutsService, workoutProvider, preferencesHelper);

        BatelliSyncServiceHelper.startService(this);
    }
    
    @Override
    public void onStop() {
        // The stop request is sent before super.onStop, with the sensor the database returns for
        // the service, which may be null.
        Sensor sensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
        BatelliSyncServiceHelper.sendStopRequest(this, sensor);
        
        super.onStop();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        // The up arrow goes through finish, so the workout sync check there also runs.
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
        
        // getSupportActionBar returns null when the theme has no action bar, so up navigation is
        // set up only when one exists.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public BatelliWorkoutsController getBatelliWorkoutsController() {
        return batelliWorkoutsController;
    }
    
    @Override
    public void finish() {
    	// A sync is requested only when the list changed and a sensor is registered for the
    	// service. The activity finishes in every case.
    	if(batelliSharedPreferencesHelper.isWorkoutListChanged()) {
    		Sensor sensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
            if (sensor != null) {
                BatelliSyncServiceHelper.sendSyncWorkoutsRequest(this, sensor);
            }
    	}
    	
    	super.finish();
    }
    
}
