/*
 * Starts SensorSyncMessengerService with explicit intents, each carrying an integer command under
 * EXTRA_SYNC_COMMAND and the target sensor under EXTRA_SENSOR. The service's onStartCommand
 * dispatches on the same codes: 16 stop, 0 user-config sync, 19 workout upload and 8 cancel.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.content.Context;
import android.content.Intent;

import com.lorvidex.micoach.sensors.sensor.Sensor;

public final class BatelliSyncServiceHelper {
    
    private BatelliSyncServiceHelper() {
        // prevents instantiation
    }
    
    public static void sendStopRequest(Context context, Sensor sensor) {
        Intent intent = getIntent(context);
        // The service defers code 16 while a sync is running and acts on it once that sync ends.
        intent.putExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, 16);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SENSOR, sensor);
        context.startService(intent);
    }
    
    public static void sendSyncConfigOnlyRequest(Context context, Sensor sensor) {
        Intent intent = getIntent(context);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, 0);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SENSOR, sensor);
        context.startService(intent);
    }
    
    public static void sendSyncWorkoutsRequest(Context context, Sensor sensor) {
        Intent intent = getIntent(context);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, 19);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SENSOR, sensor);
        context.startService(intent);
    }
    
    public static void sendCancelSyncRequest(Context context, Sensor sensor) {
        Intent intent = getIntent(context);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SYNC_COMMAND, 8);
        intent.putExtra(SensorSyncMessengerService.EXTRA_SENSOR, sensor);
        context.startService(intent);
    }
    
    /**
     * Carries no command, so the service is only created if needed and onStartCommand skips
     * dispatch.
     */
    public static void startService(Context context) {
        Intent intent = getIntent(context);
        context.startService(intent);
    }
    
    /**
     * Every request goes through this explicit intent, so all commands reach the one service
     * class.
     */
    private static Intent getIntent(Context context) {
        return new Intent(context, SensorSyncMessengerService.class);
    }
}
