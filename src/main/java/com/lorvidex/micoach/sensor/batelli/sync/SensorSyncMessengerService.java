/*
 * Runs Batelli sensor syncs and firmware upgrades in an Android service fed by start intents and
 * by Messenger messages handled on its own Sync-looper thread. A sync request stores a strategy
 * and, if the sensor isn't paired yet, starts it and waits for onSensorReady to run the strategy.
 * Strategy, firmware and connection callbacks become numbered Messages that sendMessageToClients
 * passes to the bound client, if any, and to the notification messenger. The shared flags
 * isPaired, busy, stopRequested and autosync decide when a stop, sync or error report takes
 * effect.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensors.btle.dto.BatelliSessionData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.service.RoboService;

public class SensorSyncMessengerService extends RoboService implements SyncMessengerService, SyncEventListener,
    BatelliFirmwareUpgradeHelper.FirmWareUpgradeEventListener, SensorConnectionHelper.SensorConnectionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SensorSyncMessengerService.class.getSimpleName());
    
    @Inject
    private Context context;
    
    @Inject
    private SensorConnectionHelper sensorConnectionHelper;
    
    @Inject
    BatelliWorkoutUploadStrategy batelliWorkoutUploadStrategy;
    
    @Inject
    BatelliUserConfigSyncStrategy batelliUserConfigSyncStrategy;
    
    @Inject
    private BatelliFullSyncStrategy batelliFullSyncStrategy;
        
    /**
     * Set by every sync request before pairing or syncing, so startSync and onSensorReady use it;
     * null until the first sync request.
     */
    private BatelliSyncStrategy batelliSyncStrategy;
    
    @Inject
    private BatelliFirmwareUpgradeHelper batelliFirmwareUpgradeHelper;
    
    @Inject
    private BatelliDataProvider batelliDataProvider;
    
    @Inject
    private BatelliSyncNotification batelliSyncNotification;
    
    @Inject
    private BatelliSharedPreferencesHelper batelliSharedPreferencesHelper;
    
    /**
     * isPaired is set by onSensorReady or a started firmware update and cleared when the sensor
     * stops or an update fails or finishes; isFirmwareUpdated marks an uploaded firmware until
     * onSyncFinished reports it.
     */
    private boolean isPaired, isFirmwareUpdated;
    
    /**
     * Set when a stop request arrives while busy; onSyncFinished and onSyncError then stop the
     * sensor, and only onSensorStopped resets it.
     */
    private boolean stopRequested;
    
    /**
     * True from a sync request until the sync finishes or fails, the sensor is not found or the
     * sensor stops.
     */
    private boolean busy;
    
    /**
     * Records that onCreate found changed settings or workouts, so each client binding while no
     * sync runs gets message 20.
     */
    private boolean dirtyOnCreate;
    
    /**
     * True for commands 0 and 19 and false for 3 and 15; while true, onSyncError sends no error
     * message.
     */
    private boolean autosync;
    
    private Looper serviceLooper;
    
    private Messenger serviceMessenger;
    
    private SyncServiceHandler serviceHandler;
    
    private Messenger clientMessenger;
    
    /**
     * Copy of the latest non-progress message sent while no client was bound; replayed and cleared
     * when a client connects.
     */
    private Message lastMessage = null;
    
    /**
     * Session count from the last downloadFinished, reported as arg1 of message 9 and reset after
     * every onSyncFinished.
     */
    private int numberOfDownloadedSessions = 0;
    
    public static final String EXTRA_SENSOR = "EXTRA_SENSOR";
    public static final String EXTRA_SYNC_COMMAND = "EXTRA_SYNC_COMMAND";
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGGER.info("onStartCommand()");
        // Set on every start so connection events reach this instance before any sensor is
        // started.
        sensorConnectionHelper.setListener(this);
        
        // An intent from startService(Context) has no command and only brings the service up.
        if (intent.hasExtra(EXTRA_SYNC_COMMAND)) {
            handleStartCommand(intent);
        }
        
        return START_NOT_STICKY;
    }
    
    private void handleStartCommand(Intent intent) {
        
        // The -1 default and any unlisted code match no branch and are ignored.
        int command = intent.getIntExtra(EXTRA_SYNC_COMMAND, -1);
        Sensor sensor = intent.getParcelableExtra(EXTRA_SENSOR);
        
        if (command == 16) {
            handleStopRequest(sensor);
        } else if (command == 0) {
            autosync = true;
            handleSyncCommandRequest(0, sensor);
        } else if (command == 19) {
            autosync = true;
            handleSyncCommandRequest(19, sensor);
        } else if (command == 8) {
            handleCancelRequest(sensor);
        }
    }
    
    private void handleStopRequest(Sensor sensor) {
        LOGGER.info("handleStopRequest()");
        if (busy) { // sensor is during sync, do not stop the sensor at this
                    // time, change the state to stopRequested
            LOGGER.debug("Sensor busy set stopRequested = {}", stopRequested);
            stopRequested = true;
        } else { // sync already finished, stop sensor now
            // With no paired sensor there is nothing to stop, and the request is dropped without
            // setting stopRequested.
            if (isPaired) {
                LOGGER.debug("Stopping sensor {} ", sensor);
                stopSensorByRequest(sensor);
            }
        }
    }
    
    private void handleCancelRequest(Sensor sensor) {
        LOGGER.info("handleCancelRequest");
        
        // The sensor is stopped in either case, but message 8 is sent here only when it isn't
        // paired.
        SensorHelper.stopSensor(context, sensor);
        if (!isPaired) {
            Message outMessage = Message.obtain(null, 8, sensor);
            sendMessageToClients(outMessage);
        }
    }
    
    private void stopSensorByRequest(Sensor sensor) {

        // Pending settings or workout list changes are flagged dirty before the stop.
        if (batelliSharedPreferencesHelper.isWorkoutListChanged() || batelliSharedPreferencesHelper.isSettingsChanged()) {
            batelliSharedPreferencesHelper.setDirty();
        }
        
        SensorHelper.stopSensor(context, sensor);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }
    
    private void handleSyncMessageRequest(BatelliSyncStrategy batelliSyncStrategyExecutor, Sensor sensor,
            ProvidedService providedService) {
        // busy is set first so a stop arriving before the sync ends is deferred, and the strategy
        // is stored for startSync here or in onSensorReady.
        busy = true;
        batelliSyncStrategy = batelliSyncStrategyExecutor;
        
        if (isPaired) {
            startSync(sensor);
        } else {
            // register before sensor started
            sensorConnectionHelper.registerForAllEvent(context);
            // onSensorReady, when it comes, marks the sensor paired and runs the stored strategy.
            SensorHelper.startSensor(context, sensor, providedService);
            LOGGER.info("Presync started");
            // Background syncs start silently; only a full sync from message 3 uses
            // BATELLI_SERVICE and tells clients with message 5.
            if (providedService != ProvidedService.BATELLI_BACKGROUND_SYNC) {
                Message outMessage = Message.obtain(null, 5, sensor);
                sendMessageToClients(outMessage);
            }
        }
    }
    
    private void handleSyncCommandRequest(int batelliSyncMessage, Sensor sensor) {
        if (batelliSyncMessage == 0) {
            handleSyncMessageRequest(batelliUserConfigSyncStrategy, sensor, ProvidedService.BATELLI_BACKGROUND_SYNC);
        } else if (batelliSyncMessage == 19) {
            handleSyncMessageRequest(batelliWorkoutUploadStrategy, sensor, ProvidedService.BATELLI_BACKGROUND_SYNC);
        } else if (batelliSyncMessage == 8) {
            handleCancelRequest(sensor);
        }
    }
    
    /**
     * Needs batelliSyncStrategy already set; the strategy reports back through this object's
     * SyncEventListener callbacks.
     */
    private void startSync(Sensor sensor) {
        batelliSyncStrategy.sync(sensor, this);
    }
    
    private void startBatelliFirmwareUpdate(Sensor sensor) {
        batelliFirmwareUpgradeHelper.updateFirmware(sensor, this);
    }
    
    @Override
    public void onPreSyncStart(Sensor sensor) {
        // no action on this method
    }
    
    @Override
    public void onSyncStarted(Sensor sensor) {
        LOGGER.info("Sync started");
        Message outMessage = Message.obtain(null, 6, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onSyncError(Sensor sensor, ErrorData error) {
        LOGGER.error("Error received during sync");
        LOGGER.debug("Sync error: {}", error.getInternalMessage());
        // busy is cleared first; a user-started sync, with autosync false, gets message 7 with the
        // error code in arg1.
        busy = false;
        if (!autosync) {
            Message outMessage = Message.obtain(null, 7, sensor);
            outMessage.arg1 = error.getErrorCode();
            sendMessageToClients(outMessage);
        }
        // A stop deferred during the sync runs now, as after a finished one.
        if (stopRequested && isPaired) {
            stopSensorByRequest(sensor);
        }
    }
    
    @Override
    public void onSyncCancelled(Sensor sensor) {
        LOGGER.info("Sync cancelled");
        Message outMessage = Message.obtain(null, 8, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onSyncFinished(Sensor sensor) {
        LOGGER.info("onSyncFinished(), stopRequested: {}, isPaired: {}", stopRequested, isPaired);
        // After a firmware upgrade the follow-up sync ends with message 18 and stops the sensor;
        // otherwise message 9 carries the session count, e.g. 3 after downloadFinished reported 3
        // sessions.
        busy = false;
        
        Message outMessage;
        if (isFirmwareUpdated) {
            LOGGER.debug("Sync finished after firmware upgrade");
            outMessage = Message.obtain(null, 18, sensor);
            isFirmwareUpdated = false;
            SensorHelper.stopSensor(context, sensor);
        } else {
            outMessage = Message.obtain(null, 9, sensor);
            outMessage.arg1 = numberOfDownloadedSessions;
        }
        sendMessageToClients(outMessage);
        // Reset so the next sync that downloads nothing reports 0.
        numberOfDownloadedSessions = 0;
        if (stopRequested && isPaired) { // stop if stopRequest received and
                                         // still connection present
            LOGGER.debug("Stop sensor on sync finish");
            stopSensorByRequest(sensor);
        }
    }
    
    @Override
    public void downloadFinished(Sensor sensor, BatelliSessionData sessionData) {
        // Message 17 reports the count at once; the same count is repeated in message 9 when the
        // sync finishes.
        Message outMessage = Message.obtain(null, 17, sensor);
        numberOfDownloadedSessions = sessionData.getNumberOfSessions();
        outMessage.arg1 = numberOfDownloadedSessions;
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void syncProgressUpdated(Sensor sensor, float progress) {
        // Progress goes out only while a client is bound; a progress of 0.456 becomes arg1
        // floor(45.6) = 45.
        if (clientMessenger != null) {
            Message outMessage = Message.obtain(null, 4, sensor);
            outMessage.arg1 = (int) Math.floor(progress * 100.0);
            sendMessageToClients(outMessage);
        }
    }
    
    @Override
    public void onFirmWareUpdateStarted(Sensor sensor) {
        LOGGER.info("Firmware update started");
        // Counts as paired during the upgrade, so a stop request can stop the sensor and
        // onSensorReady starts no sync.
        isPaired = true;
        Message outMessage = Message.obtain(null, 14, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onFirmWareUpdateFailed(Sensor sensor) {
        LOGGER.error("Firmware update failed");
        isPaired = false;
        Message outMessage = Message.obtain(null, 11, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onFirmwareUploadSuccess(Sensor sensor) {
        LOGGER.info("Firmware upload finished successfully");
        // Read by onSyncFinished after the follow-up sync, which then sends message 18 and stops
        // the sensor.
        isFirmwareUpdated = true;
        Message outMessage = Message.obtain(null, 12, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onFirmwareUpdateProgress(Sensor sensor, float progress) {
        Message outMessage = Message.obtain(null, 21, sensor);
        outMessage.arg1 = (int) Math.floor(progress * 100.0);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public void onFirmwareUpdateFinished(final Sensor sensor) {
        LOGGER.info("Sensor stopped after upgrade");
        
        // Cleared so the follow-up sync restarts the sensor and waits for onSensorReady.
        isPaired = false;
        // new Handler() binds to the looper of the thread running this callback, so the runnable
        // runs there after 15000 ms, refreshing the sensor's firmware version first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("Start sync after upgrade");
                sensor.setFirmwareVersion(batelliDataProvider.getBatelliFirmwareVersion());
                handleSyncMessageRequest(batelliUserConfigSyncStrategy, sensor, ProvidedService.BATELLI_BACKGROUND_SYNC);
                Message outMessage = Message.obtain(null, 6, sensor);
                sendMessageToClients(outMessage);
            }
        }, 15000L);
        
    }
    
    @Override
    public void sendMessageToClients(Message message) {
        // Progress messages are never kept; any other is copied into lastMessage and cleared once
        // a bound client gets its own copy, so only messages sent with no client survive for
        // replay.
        if (message.what != 4) {
            lastMessage = Message.obtain(message);
        }
        
        // Read once: the sync thread clears it when the client leaves.
        Messenger client = clientMessenger;
        if (client != null) {
            sendToClient(client, Message.obtain(message));
            lastMessage = null;
        }
        
        // The notification messenger receives every message, whether or not a client is bound.
        sendToClient(batelliSyncNotification.getNotificationMessenger(), message);
    }
    
    private void sendToClient(Messenger clientMessenger, Message message) {
        try {
            LOGGER.debug("Sending message: {}", message);
            // A RemoteException is rethrown unchecked, so it propagates to whichever callback or
            // handler was sending.
            clientMessenger.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException("Unable to send message to the client", e);
        }
    }
    
    @Override
    public void onCreate() {
        LOGGER.info("Sync service started...");
        super.onCreate();
        
        // The thread must be started before getLooper, which waits until its looper exists; the
        // messenger must be ready before any onBind.
        HandlerThread thread = new HandlerThread("Sync-looper");
        thread.start();
        
        serviceLooper = thread.getLooper();
        serviceHandler = new SyncServiceHandler(serviceLooper, this);
        serviceMessenger = new Messenger(serviceHandler);
        
        // Changed settings or workouts found at creation are flagged dirty and remembered for
        // clients that bind later.
        if (!busy && (batelliSharedPreferencesHelper.isWorkoutListChanged() || batelliSharedPreferencesHelper.isSettingsChanged())) {
            batelliSharedPreferencesHelper.setDirty();
            dirtyOnCreate = true;
        }
    }
    
    private void notifyClientAboutDirty() {
        LOGGER.debug("notifyClientAboutDirty()");
        Messenger client = clientMessenger;
        if (client != null) {
            
            // Message 20 goes only to a bound client, not to the notification, and is not kept in
            // lastMessage.
            Message outMessage = Message.obtain(null, 20, null);
            sendToClient(client, outMessage);
        }
    }
    
    @Override
    public void onDestroy() {
        LOGGER.info("Sync service destroyed...");
        super.onDestroy();
        
        quitLooper();
    }
    
    @Override
    public void onSensorReady(Sensor sensor) {
        // sensor paired before sync try to start sync
        if (!isPaired) {
            isPaired = true;
            LOGGER.info("Sensor paired");
            startSync(sensor);
        }
    }
    
    @Override
    public void onSensorStopped(Sensor sensor) {
        LOGGER.info("onSensorStopped()");
        // Resets all sync state and unregisters, so the next sync request registers and starts the
        // sensor again.
        isPaired = false;
        busy = false;
        stopRequested = false;
        sensorConnectionHelper.unregister();
    }
    
    @Override
    public void onSensorStarted(Sensor sensor) {
        LOGGER.info("onSensorStarted()");
        Message outMessage = Message.obtain(null, 10, sensor);
        sendMessageToClients(outMessage);
    }
    
    @Override
    public boolean doHandle(Message msg) {
        switch (msg.what) {
            case 1:
                LOGGER.info("Client connected to sync service");
                // replyTo is the client's reply messenger; the saved last message is replayed to
                // it and the notification dismissed.
                clientMessenger = msg.replyTo;
                if (lastMessage != null) {
                    LOGGER.debug("Sending last message on bind");
                    sendToClient(clientMessenger, Message.obtain(lastMessage));
                    lastMessage = null;
                    batelliSyncNotification.dismissNotification();
                }
                if (!busy && dirtyOnCreate) {
                    notifyClientAboutDirty();
                }
                break;
            case 2:
                LOGGER.info("Client disconnected from sync service");
                clientMessenger = null;
                // The service stops only when no sensor is paired and no sync runs; otherwise it
                // keeps working without a client.
                if (!isPaired && !busy) {
                    stopSelf();
                }
                break;
            case 3:
                // User-started full sync via BATELLI_SERVICE, so sync errors reach clients.
                autosync = false;
                handleSyncMessageRequest(batelliFullSyncStrategy, (Sensor) msg.obj, ProvidedService.BATELLI_SERVICE);
                break;
            case 15:
                autosync = false;
                startBatelliFirmwareUpdate((Sensor) msg.obj);
                break;
            case 16:
                // Ends the sync of an earlier sync request. A firmware upgrade sets no strategy, so
                // before any sync there is nothing to end.
                if (batelliSyncStrategy != null) {
                    batelliSyncStrategy.endSync((Sensor) msg.obj);
                }
                break;
            case 0:
                autosync = true;
                handleSyncCommandRequest(0, (Sensor) msg.obj);
                break;
            case 19:
                autosync = true;
                handleSyncCommandRequest(19, (Sensor) msg.obj);
                break;
            default:
                throw new IllegalStateException("Not supported command: " + msg.what);
        }
        return false;
    }
    
    @Override
    public void messageNotHandled(Message msg) {
        // Nothing to be done here
    }
    
    @Override
    public void stopService() {
        stopSelf();
    }
    
    private void quitLooper() {
        // From API 18 quitSafely still delivers messages already due; older versions drop all
        // pending messages before quitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            serviceLooper.quitSafely();
        } else {
            serviceHandler.removeCallbacksAndMessages(null);
            serviceLooper.quit();
        }
    }
    
    @Override
    public void onSensorNotFound(Sensor sensor, ErrorData errorData) {
        // If settings or workouts changed, the flags are reset, set dirty again and the client
        // gets message 20; the failure then goes through onSyncError.
        busy = false;
        if (batelliSharedPreferencesHelper.isSettingsChanged() || batelliSharedPreferencesHelper.isWorkoutListChanged()) {
            batelliSharedPreferencesHelper.setClean();
            batelliSharedPreferencesHelper.setDirty();
            notifyClientAboutDirty();
        }
        onSyncError(sensor, errorData);
    }
    
}
