/*
 * Translates the sync service's reply messages into calls on one SyncServiceMessageHandler on the
 * main looper. what picks the method and obj carries the sensor. arg1 carries a number: whole
 * percent for codes 4 and 21, the error code for 7, and the session count for 9 and 17.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvidex.micoach.sensors.sensor.Sensor;

/**
 * Hands each message of the sync service on to its {@link SyncServiceMessageHandler} method, on
 * the main thread. Codes the service never sends are left to Handler.
 */
public class SyncServiceMessageDispatcher extends Handler {

    private final SyncServiceMessageHandler syncServiceMessageHandler;

    /**
     * Creates the dispatcher.
     *
     * @param syncServiceMessageHandler receives the messages
     */
    public SyncServiceMessageDispatcher(SyncServiceMessageHandler syncServiceMessageHandler) {
        super(Looper.getMainLooper());
        this.syncServiceMessageHandler = syncServiceMessageHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast runs for every message, so obj must be a Sensor or null, even for code 20 and
        // for codes that go to default.
        Sensor sensor = (Sensor) msg.obj;
        switch (msg.what) {
            case 4:
                syncServiceMessageHandler.onProgressUpdate(sensor, msg.arg1);
                break;
            case 5:
                syncServiceMessageHandler.onPresyncStarted(sensor);
                break;
            case 6:
                syncServiceMessageHandler.onSyncStarted(sensor);
                break;
            case 7:
                syncServiceMessageHandler.onSyncError(sensor, msg.arg1);
                break;
            case 8:
                syncServiceMessageHandler.onSyncCancelled(sensor);
                break;
            case 9:
                syncServiceMessageHandler.onSyncFinished(sensor, msg.arg1);
                break;
            case 10:
                syncServiceMessageHandler.onSensorStarted(sensor);
                break;
            case 11:
                syncServiceMessageHandler.onFirmwareUpdateFailed(sensor);
                break;
            case 12:
                syncServiceMessageHandler.onFirmwareUploadSuccess(sensor);
                break;
            case 14:
                syncServiceMessageHandler.onFirmwareUpdateStarted(sensor);
                break;
            case 17:
                syncServiceMessageHandler.onDownloadFinished(sensor, msg.arg1);
                break;
            case 18:
                syncServiceMessageHandler.onFirmwareUpdateFinished(sensor);
                break;
            case 20:
                syncServiceMessageHandler.onDirtySet();
                break;
            case 21:
                syncServiceMessageHandler.onFirmwareProgressUpdate(sensor, msg.arg1);
                break;
            default:
                // Handler's own handleMessage does nothing, so codes not listed here are ignored.
                super.handleMessage(msg);
                break;
        }
    }
}
