/*
 * Lists the user's paired sensors (a Batelli-service device plus heart-rate, stride and jump
 * sensors) in a swipeable expandable list, feeds live readings into it, and drives Batelli sync
 * and firmware update through a bound messenger service. onResume rebuilds the list from
 * SensorDatabase, starts the non-Batelli sensors, registers the broadcast receiver, acquires the
 * wake lock and binds SensorSyncMessengerService; onStop stops the sensors, releases the lock and
 * unbinds. A sync request only sets syncRequested or isFirmwareUpgradeRequested until the service
 * is connected, and the service's replies come back through the SyncServiceMessageHandler
 * callbacks at the end, which update progress rows and the notification bars. Swipe-to-dismiss
 * hides a row at once but clears the stored pairing only when its undo is discarded.
 */
package com.lorvidex.micoach.sensor.paired;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.batelli.BatelliDataProvider;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.client.ui.Go.FinishedStatsSummaryScreen;
import com.lorvidex.micoach.client.ui.IntentFactory;
import com.lorvidex.micoach.client.ui.common.SwipeableExpandableListView;
import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.sensor.batelli.DevicePairSuccessActivity;
import com.lorvidex.micoach.sensor.batelli.DeviceSettingsActivity;
import com.lorvidex.micoach.sensor.batelli.WorkoutsActivity;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.models.NotificationItem;
import com.lorvidex.micoach.sensor.batelli.models.NotificationType;
import com.lorvidex.micoach.sensor.batelli.sync.BatelliSyncServiceHelper;
import com.lorvidex.micoach.sensor.batelli.sync.SensorSyncMessengerService;
import com.lorvidex.micoach.sensor.batelli.sync.SyncServiceMessageDispatcher;
import com.lorvidex.micoach.sensor.batelli.sync.SyncServiceMessageHandler;
import com.lorvidex.micoach.sensor.batelli.tutorials.TutorialsActivity;
import com.lorvidex.micoach.sensor.batelli.ui.NotificationBar;
import com.lorvidex.micoach.sensor.display.SensorType;
import com.lorvidex.micoach.sensor.search.AddDeviceActivity;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatteryData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.btle.dto.HeartRateData;
import com.lorvidex.micoach.sensors.btle.dto.StrideData;
import com.lorvidex.micoach.sensors.database.SensorDatabase;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.micoach.ui.home.HomeActivity;
import com.lorvidex.micoach.ui.home.HomeFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Serves as the handler behind clientMessenger's SyncServiceMessageDispatcher and as the
 * AdapterInterface handed to ExpandableListViewAdapter, so both the sync service and the list rows
 * call back into this one object.
 */
public class PairedDeviceFragment extends RoboFragment implements SyncServiceMessageHandler, AdapterInterface {
    /**
     * Request code for the add-device screen opened from the add layout; any result except
     * RESULT_CANCELED goes on to the pair-success check.
     */
    public static final int ADD_NEW_DEVICE = 0;
    /**
     * Request code for the add-device screen opened because the list was empty; cancelling it
     * clears isFirstStart, so the next empty list goes home instead of reopening the screen.
     */
    public static final int REQUEST_CODE_NO_DEVICE_FOUND = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(PairedDeviceFragment.class);
    /**
     * Request code for DevicePairSuccessActivity, whose result leads to the firmware version
     * check.
     */
    private static final int REQUEST_CODE_PAIR_SUCCESS = 5;

    /**
     * Argument and saved-state key; onCreate lets the saved value override the argument.
     */
    public static final String FORCE_ADD_DEVICE = "FORCE_ADD_DEVICE";
    public static final String TAG = PairedDeviceFragment.class.getSimpleName();
    /**
     * Argument and saved-state key asking for a Batelli sync on arrival; the sync itself is sent
     * only once the service connection is up.
     */
    public static final String SYNC_WITH_BATELLI = "SYNC_WITH_BATELLI";

    @InjectView(R.id.paired_devices_expandable_listview)
    private SwipeableExpandableListView expandableListView;    
    @InjectView(R.id.paired_device_add_layout)
    private LinearLayout addLayout;
    @Inject
    private SensorDatabase sensorDatabase;
    @Inject
    private SensorService sensorService;
    
    @Inject
    private LocalSettingsService localSettingsService;
    @Inject
    private CompletedWorkoutService completedWorkoutService;
    @Inject
    private BatelliDataProvider batelliDataProvider;

    @Inject
    private BatelliSharedPreferencesHelper batelliHelper;
    @Inject
    private IntentFactory intentFactory;
    @InjectView(R.id.PairedDevices_NotificationBar_notificationBar)
    private NotificationBar notificationBar;
    @InjectView(R.id.PairedDevices_LinearLayout_syncNotification)
    private LinearLayout syncNotificationLayout;
    /**
     * True until the empty-list add-device screen is cancelled, and set true again when the last
     * device's removal is discarded, so an empty list reopens that screen.
     */
    private boolean isFirstStart = true;

    private boolean forceAddDevice;
    private boolean syncRequested;
    /**
     * Set when a newly paired Batelli's firmware differs from the provider's version; it makes
     * syncWithBatelli send code 15 instead of 3 and is cleared by onSensorStarted or
     * onFirmwareUpdateStarted.
     */
    private boolean isFirmwareUpgradeRequested;

    /**
     * Rebuilt from the database by every getPairedDeviceList call in the order Batelli, heart
     * rate, stride, jump; onChildClicked indexes it by group position, so it must match the order
     * the adapter was given.
     */
    private List<Sensor> pairedDeviceList;
    /**
     * True from onCreate until startListening and again after stopSensorCommunication; it keeps
     * the wake lock's acquire and release paired and stops unpairBatelli from scheduling
     * navigation while stopped.
     */
    private boolean stopped;

    /**
     * Created anew in onStart; unpairBatelli posts its delayed navigation on it.
     */
    private Handler handler;
    @Inject
    private SyncMessageContainer messages;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private Messenger syncMessengerService;
    private boolean isSyncServiceBound;
    /**
     * Sent as replyTo with the registration message so the service's replies reach this fragment's
     * handler methods.
     */
    private final Messenger clientMessenger = new Messenger(new SyncServiceMessageDispatcher(this));

    /**
     * Screen-dim lock held from startListening until stopSensorCommunication.
     */
    private PowerManager.WakeLock wakeLock;

    @InjectResource(R.color.red)
    private int redColor;

    private ExpandableListViewAdapter expandableListViewAdapter;
    private Intent syncServiceIntent;
    /**
     * Type of the group to expand when the list is next built; onPause clears it so it applies to
     * a single resume.
     */
    private SensorType initSelectedSensor = null;
    @InjectResource(R.color.sync_green)
    private int greenColor;

    /**
     * Resolves a row to one service with precedence Batelli, heart rate, stride, jump, or null if
     * none matches; a sensor offering both HEART_RATE and JUMP yields HEART_RATE. It rebuilds the
     * list through getPairedDeviceList, which also calls startSensor for each stored sensor.
     */
    private ProvidedService getProvidedServiceByPosition(int position) {
        Sensor sensor = getPairedDeviceList().get(position);
        Set<ProvidedService> providedServices = sensor.getProvidedServices();
        ProvidedService ret = null;
        if (providedServices.contains(ProvidedService.BATELLI_SERVICE)) {
            ret = ProvidedService.BATELLI_SERVICE;
        } else if (providedServices.contains(ProvidedService.HEART_RATE)) {
            ret = ProvidedService.HEART_RATE;
        } else if (providedServices.contains(ProvidedService.STRIDE)) {
            ret = ProvidedService.STRIDE;
        } else if (providedServices.contains(ProvidedService.JUMP)) {
            ret = ProvidedService.JUMP;
        }
        return ret;
    }

    /**
     * Drops the pending sync request, sends code 16 (dropped silently when unbound) and refreshes
     * the warning bar.
     */
    private void denyBluetooth() {
        syncRequested = false;
        sendMessageToService(Message.obtain(null, 16));
        showNotification();
    }

    /**
     * Handed to the adapter so it can ask whether the list is mid-swipe.
     */
    private SwipeableExpandableListView.SwipeStateListener swipeStateListener = new SwipeableExpandableListView.SwipeStateListener() {

        @Override
        public boolean isSwiping() {
            return expandableListView.isSwiping();
        }

    };

    /**
     * Removes the row and turns off the workout setting for its service right away, but keeps the
     * database pairing until the undo popup is discarded; undo reinserts the same sensor at the
     * same position.
     */
    private SwipeableExpandableListView.OnDismissCallback dismissCallback = new SwipeableExpandableListView.OnDismissCallback() {

        @Override
        public SwipeableExpandableListView.Undoable onDismiss(SwipeableExpandableListView listView, final int position) {
            // The database is not cleared yet, so the rebuilt list still holds the dismissed
            // sensor at this position.
            final ProvidedService providedService = getProvidedServiceByPosition(position);
            final Sensor sensor = sensorDatabase.getSensorForService(providedService);
            expandableListViewAdapter.removeSensorFromAdapter(sensor);
            if (providedService == ProvidedService.BATELLI_SERVICE) {
                // For the Batelli the running sync is cancelled, dual mode is turned off for
                // workouts and both sync bars are hidden.
                BatelliSyncServiceHelper.sendCancelSyncRequest(getActivity(), sensor);
                localSettingsService.setBatelliDualModeEnabledForWorkout(false);
                hideSyncNotification();
            } else if (providedService == ProvidedService.STRIDE) {
                localSettingsService.setSDMEnabledForWorkout(false);
            } else if (providedService == ProvidedService.HEART_RATE) {
                localSettingsService.setHRMEnabledForWorkout(false);
            }
            // A null type makes configGroupBehave expand the one remaining group or collapse all
            // of them.
            configGroupBehave(null);
            return new SwipeableExpandableListView.Undoable() {

                @Override
                public void undo() {
                    expandableListViewAdapter.insertSensor(sensor, position);
                    configGroupBehave(null);
                }

                @Override
                public String getTitle() {
                    return getString(R.string.device_removed);
                }

                @Override
                public void discard() {
                    // Only here is the pairing really removed: the sensor is stopped, its database
                    // entry cleared and, for the Batelli, the helper marked clean.
                    SensorHelper.stopSensor(getActivity(), sensor);
                    sensorDatabase.clearSensorForService(providedService);
                    if (providedService == ProvidedService.BATELLI_SERVICE) {
                        batelliHelper.setClean();
                    }
                    // getPairedDeviceList reads the database after the clear, so a size of 0 means
                    // no device is left; isFirstStart is set so noSensorFound opens the add-device
                    // screen rather than going home.
                    if (getPairedDeviceList().size() == 0) {
                        isFirstStart = true;
                        noSensorFound();
                    }

                }
            };
        }
    };

    private SwipeableExpandableListView.OnShouldSwipeCallback shouldSwipeCallback = new SwipeableExpandableListView.OnShouldSwipeCallback() {

        @Override
        public boolean onShouldSwipe(SwipeableExpandableListView listView, int position) {
            // Rows cannot be swiped away while a sync is in progress.
            return !expandableListViewAdapter.isSyncInProgress();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the connection is lost unexpectedly, not on
            // unbindService, so onStop resets the bound flag itself.
            syncMessengerService = null;
            isSyncServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before the first send because sendMessageToService drops messages while this
            // flag is false.
            isSyncServiceBound = true;
            syncMessengerService = new Messenger(service);
            // Code 1 carries clientMessenger as replyTo, so the service's answers are dispatched
            // to this fragment.
            Message message = Message.obtain(null, 1, "ClientMessage");
            message.replyTo = clientMessenger;
            sendMessageToService(message);
            // A sync asked for before binding finished (argument, saved state, sync button or
            // firmware mismatch) starts here.
            if (syncRequested || isFirmwareUpgradeRequested) {
                syncWithBatelli();
            }

        }
    };

    /**
     * Forwards heart rate, speed and battery readings to the adapter row of the sending sensor;
     * registered in startListening, unregistered in onPause and stopSensorCommunication.
     */
    private final SensorServiceBroadcastReceiver sensorDataReceiver = new SensorServiceBroadcastReceiver() {

        @Override
        public void receivedHeartRate(Sensor sensor, HeartRateData heartRateData) {
            LOGGER.info("Received heart rate from " + sensor.getSerialNumber() + "= " + heartRateData.getHeartRate());
            expandableListViewAdapter.updateValue(sensor, heartRateData.getHeartRate());
        }

        @Override
        public void receivedStride(Sensor sensor, StrideData strideData) {
            LOGGER.info("Received current speed from " + sensor.getSerialNumber() + "= " + strideData.getCurrentSpeed());
            expandableListViewAdapter.updateValue(sensor, strideData.getCurrentSpeed());
        }

        @Override
        public void receivedBattery(Sensor sensor, BatteryData batteryData) {
            LOGGER.info("Received battery level from " + sensor.getSerialNumber() + "= " + batteryData.getBatteryLevel());
            expandableListViewAdapter.updateBattery(sensor, batteryData.getBatteryLevel());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting as stopped lets the first startListening acquire the wake lock.
        stopped = true;
        Bundle bundle = getArguments();
        // On a fresh start the sync request comes from the arguments, after recreation from the
        // saved state; the preselected sensor always comes from the arguments and is null when
        // they hold none.
        if (savedInstanceState == null) {
            syncRequested = bundle != null && bundle.getBoolean(SYNC_WITH_BATELLI, false);
            initSelectedSensor = SensorType.getSensorType(getSensorFromBundle(bundle));
        } else {
            syncRequested = savedInstanceState.getBoolean(SYNC_WITH_BATELLI, false);
            initSelectedSensor = SensorType.getSensorType(getSensorFromBundle(bundle));
        }
        // A null bundle or a missing key gives false.
        forceAddDevice = bundle == null || !bundle.getBoolean(FORCE_ADD_DEVICE, false) ? false : true;
        if (savedInstanceState != null) {
            forceAddDevice = savedInstanceState.getBoolean(FORCE_ADD_DEVICE);
        }
        // Only created here; startListening acquires it.
        wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FirmwareUpdateWakeLock");
        syncServiceIntent = new Intent(getActivity(), SensorSyncMessengerService.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorDataReceiver.unregister();
        // Cleared so the preselected group is expanded on one resume only; a later value comes
        // from expandSensor.
        initSelectedSensor = null;
        expandableListView.discardUndo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are saved so onCreate can restore them after recreation.
        outState.putBoolean(FORCE_ADD_DEVICE, forceAddDevice);
        outState.putBoolean(SYNC_WITH_BATELLI, syncRequested);
    }

    /**
     * Clears the Batelli pairing and marks the helper clean, then, if the fragment is running,
     * reopens HomeActivity on this fragment's tag after 4000 ms with CLEAR_TOP so the list is
     * rebuilt without the device.
     */
    private void unpairBatelli() {
        sensorDatabase.clearSensorForService(ProvidedService.BATELLI_SERVICE);
        batelliHelper.setClean();

        if (!stopped) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    FragmentActivity activity = getActivity();
                    // The activity may be gone by the time the delayed task runs, in which case
                    // nothing is started.
                    if (activity != null) {
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.putExtra("OPENING_FRAGMENT_TAG", TAG);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            }, 4000);
        }

    }

    /**
     * Counts workouts in DOWNLOADED_FROM_BATELLI status: with exactly one, its summary screen is
     * opened by its timestamp; with more, the history list; with none, nothing.
     */
    private void showHistory() {
        List<CompletedWorkout> batelliWorkouts = getBatelliWorkouts();
        int numberOfUnsavedBatelliWorkouts = batelliWorkouts.size();

        if (numberOfUnsavedBatelliWorkouts == 1) {
            Intent intent = new Intent(getActivity().getApplicationContext(), FinishedStatsSummaryScreen.class);
            intent.putExtra("workout_ts", batelliWorkouts.get(0).getWorkoutTs());
            startActivity(intent);
        } else if (numberOfUnsavedBatelliWorkouts > 1) {
            startActivity(intentFactory.createHistoryList());

        }
    }

    private List<CompletedWorkout> getBatelliWorkouts() {
        return completedWorkoutService.listByWorkoutStatus(WorkoutStatus.DOWNLOADED_FROM_BATELLI);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's parent-dependent params are not applied
        // here.
        return inflater.inflate(R.layout.fragment_paireddevices, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.debug("onResume");

        // initViews must run first because it creates the adapter the later steps use; it also
        // starts each found sensor, so startEveryFoundSensor finds them already running and skips
        // them.
        initViews();
        startEveryFoundSensor();
        startListening();
        // The warning bar is only considered when at least one device is listed.
        if (!expandableListViewAdapter.isEmpty()) {
            showNotification();
        }
        // The service is started and bound on every resume and unbound in onStop, keeping the
        // binding to the visible period.
        BatelliSyncServiceHelper.startService(getActivity());
        getActivity().bindService(syncServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        hideSyncNotificationIfBatelliIsRemoved();

    }

    /**
     * Does nothing unless the database holds a Batelli; other sensors are stopped first, then code
     * 15 is sent for a firmware upgrade or 3 for a sync, and the adapter is told the sync started
     * even when the send was dropped because the service is unbound.
     */
    private void syncWithBatelli() {
        Sensor sensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
        if (sensor != null && isBatelli(sensor)) {
            stopAllSensorsExceptBatelli();
            sendMessageToService(Message.obtain(null, isFirmwareUpgradeRequested ? 15 : 3, sensor));
            expandableListViewAdapter.startBatelliSync();
        }
    }

    /**
     * Shows the warning only when the helper is dirty and a Batelli is paired; the sync-progress
     * layout is hidden in either case.
     */
    private void showNotification() {
        Sensor sensor = sensorDatabase.getSensorForService(ProvidedService.BATELLI_SERVICE);
        if (batelliHelper.isDirty() && sensor != null) {
            NotificationItem notificationItem = new NotificationItem(NotificationType.WARNING, getString(R.string.notification_bar_sync_dev, sensor.getName()));
            notificationBar.setNotificationItem(notificationItem);
        }
        syncNotificationLayout.setVisibility(View.GONE);
    }

    /**
     * The two bars are exclusive: the progress layout replaces the notification bar.
     */
    private void showSyncStartedNotification() {
        notificationBar.setVisibility(View.GONE);
        syncNotificationLayout.setVisibility(View.VISIBLE);
    }

    private void hideSyncNotification() {
        syncNotificationLayout.setVisibility(View.GONE);
        notificationBar.setVisibility(View.GONE);
    }

    /**
     * A clean helper means nothing is waiting to sync, so both bars go.
     */
    private void hideSyncNotificationIfBatelliIsRemoved() {
        if (!batelliHelper.isDirty()) {
            hideSyncNotification();
        }
    }

    /**
     * Replaces the bar's item with an error and hides the progress layout.
     */
    private void showErrorNotification() {
        notificationBar.setNotificationItem(new NotificationItem(NotificationType.ERROR, getString(R.string.notification_bar_sync_failed)));
        syncNotificationLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing before the first getPairedDeviceList call, since the list is still null.
     */
    private void startEveryFoundSensor() {
        if (pairedDeviceList != null) {
            for (Sensor sensor : pairedDeviceList) {
                startSensor(sensor);
            }
        }
    }

    @Override
    public void onStop() {
        stopSensorCommunication();
        if (isSyncServiceBound) {
            // Code 2 is sent while still bound, before unbindService, so the service gets it.
            Message message = Message.obtain(null, 2, "ClientMessage");
            sendMessageToService(message);
            getActivity().unbindService(serviceConnection);
            isSyncServiceBound = false;
        }
        // Cleared so a later bind does not start a stale sync.
        syncRequested = false;
        super.onStop();
    }

    private void startListening() {
        // The stopped flag keeps acquire and release paired, since the wake lock is counted by
        // default.
        if (stopped) {
            stopped = false;
            LOGGER.debug("onStart");
            wakeLock.acquire();
        }
        // onPause unregisters the receiver, so every resume registers it again.
        sensorDataReceiver.registerForAllEvent(getActivity());
    }

    private void stopSensorCommunication() {
        // Runs once per start; a second call while stopped leaves the lock and sensors alone.
        if (!stopped) {
            stopped = true;
            LOGGER.debug("onStop");
            wakeLock.release();
            sensorDataReceiver.unregister();
            stopAllSensorsExceptBatelli();
        }
    }

    /**
     * Stops every listed sensor except those offering the Batelli service, which startSensor never
     * starts either.
     */
    private void stopAllSensorsExceptBatelli() {
        if (pairedDeviceList != null && !pairedDeviceList.isEmpty()) {
            for (Sensor sensor : pairedDeviceList) {
                if (!(sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE))) {
                    SensorHelper.stopSensor(getActivity(), sensor);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh Handler per start for the delayed navigation in unpairBatelli.
        handler = new Handler();
    }

    private void initViews() {
        initExpandableListView();

        initAddLayout();

    }

    private void initAddLayout() {
        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while the list is empty or a sync is running.
                if (!expandableListViewAdapter.isEmpty() && !expandableListViewAdapter.isSyncInProgress()) {
                    startActivityForResult(new Intent(getActivity(), AddDeviceActivity.class), ADD_NEW_DEVICE);
                }

            }
        });
    }

    /**
     * Builds a new adapter from a freshly read list each resume; click listeners and the adapter
     * are attached only when a device exists, otherwise noSensorFound runs, and swipe and group
     * expansion are set up either way.
     */
    private void initExpandableListView() {
        List<Sensor> sensorList = getPairedDeviceList();
        expandableListViewAdapter = new ExpandableListViewAdapter(getActivity(), sensorList, batelliHelper, this, swipeStateListener);
        if (sensorList.size() > 0) {
            expandableListView.setGroupIndicator(null);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    onChildClicked(groupPosition, childPosition);
                    return true;
                }
            });
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                // Scrolls to the group and toggles it, but an expanded group stays open when it is
                // the only one; returning true suppresses the list's own toggle.
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    parent.smoothScrollToPosition(groupPosition);
                    if (parent.isGroupExpanded(groupPosition)) {
                        if (expandableListViewAdapter.getGroupCount() > 1) {
                            parent.collapseGroup(groupPosition);
                        }
                    } else {
                        parent.expandGroup(groupPosition);
                    }
                    return true;
                }
            });

            expandableListView.setAdapter(expandableListViewAdapter);

        } else {
            noSensorFound();
        }
        initSwipeFunction();
        configGroupBehave(initSelectedSensor);
    }

    /**
     * With a type, all groups are collapsed and only that sensor's group (if the adapter finds
     * one, -1 otherwise) is expanded; without one, a single group is expanded and several are all
     * collapsed. For three groups with heart rate at position 1, only group 1 ends up open.
     */
    private void configGroupBehave(SensorType defaultSelectedSensor) {
        if (defaultSelectedSensor != null) {
            for (int i = 0; i < expandableListViewAdapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
            }
            int sensorPosition = expandableListViewAdapter.getSensorPosition(defaultSelectedSensor);
            if (sensorPosition != -1) {
                expandableListView.expandGroup(sensorPosition);
            }
        } else if (expandableListViewAdapter.getGroupCount() == 1) {
            expandableListView.expandGroup(0);
        } else {
            for (int i = 0; i < expandableListViewAdapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    /**
     * Swipes start from the start edge, show the undo popup layout and are gated by
     * shouldSwipeCallback; no prior touch is needed before dismissing.
     */
    private void initSwipeFunction() {
        expandableListView.setDismissCallback(dismissCallback);
        expandableListView.enableSwipeToDismiss();
        expandableListView.setSwipeDirection(SwipeableExpandableListView.SwipeDirection.START);
        expandableListView.setSwipingLayout(R.layout.elv_undo_popup);
        expandableListView.setShouldSwipeCallback(shouldSwipeCallback);
        expandableListView.setRequireTouchBeforeDismiss(false);
    }

    /**
     * Only Batelli groups react: child 0 opens workouts, 1 settings and 2 tutorials, each passed
     * the sensor's DeviceInfo; other children and other groups do nothing.
     */
    private void onChildClicked(int groupPosition, int childPosition) {
        if (pairedDeviceList.get(groupPosition).getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
            DeviceInfo deviceInfo = getDeviceInfo(pairedDeviceList.get(groupPosition));
            if (childPosition == 0) {
                Intent workoutsIntent = new Intent(getActivity(), WorkoutsActivity.class);
                workoutsIntent.putExtra("device_intent_name", deviceInfo);
                startActivity(workoutsIntent);
            } else if (childPosition == 1) {
                Intent settingsIntent = new Intent(getActivity(), DeviceSettingsActivity.class);
                settingsIntent.putExtra("device_intent_name", deviceInfo);
                startActivity(settingsIntent);
            } else if (childPosition == 2) {
                Intent tutorialsIntent = new Intent(getActivity(), TutorialsActivity.class);
                tutorialsIntent.putExtra("device_intent_name", deviceInfo);
                startActivity(tutorialsIntent);
            }
        }
    }

    /**
     * Copies the sensor's connection and identity fields; a null sensor gives null.
     */
    private DeviceInfo getDeviceInfo(Sensor sensor) {
        DeviceInfo deviceInfo = null;
        if (sensor != null) {
            deviceInfo = new DeviceInfo(sensor.getAddress(), sensor.getConnectionType(), sensor.getServiceId(), sensor.getName(), sensor.getSerialNumber(), sensor.getFirmwareVersion());
        }
        return deviceInfo;
    }

    /**
     * Gets the paired device list.
     * 
     * @return the paired device list
     */
    private List<Sensor> getPairedDeviceList() {

        // A new list every call, so callers always see the database's current pairings in the
        // fixed service order that decides group positions.
        pairedDeviceList = new ArrayList<Sensor>();

        searchSensorAndAddIfExists(ProvidedService.BATELLI_SERVICE);

        searchSensorAndAddIfExists(ProvidedService.HEART_RATE);
        searchSensorAndAddIfExists(ProvidedService.STRIDE);
        searchSensorAndAddIfExists(ProvidedService.JUMP);

        return pairedDeviceList;
    }

    /**
     * On first start the add-device screen opens with REQUEST_CODE_NO_DEVICE_FOUND; after that an
     * empty list sends the user to the home fragment.
     */
    private void noSensorFound() {
        if (isFirstStart) {
            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
            startActivityForResult(intent, REQUEST_CODE_NO_DEVICE_FOUND);
            forceAddDevice = false;
        } else {
            // empty fragment view by adding HOME fragment forcefully
            swapToHomeFragment();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the forced add-device screen ends first-start mode; success clears any
        // pending sync before the pair-success check.
        if (requestCode == REQUEST_CODE_NO_DEVICE_FOUND) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isFirstStart = false;
            } else if (resultCode == Activity.RESULT_OK) {
                syncRequested = false;
                showBatelliPairedSuccessIfNewBatteliIsPaired(data);
            }
        } else if (requestCode == ADD_NEW_DEVICE) {
            if (resultCode != Activity.RESULT_CANCELED) {
                showBatelliPairedSuccessIfNewBatteliIsPaired(data);
            }
        } else if (requestCode == REQUEST_CODE_PAIR_SUCCESS) {
            // Every result from the pair-success screen, cancelled or not, goes to the firmware
            // check.
            handleFirmwareVersion(data);
        }
    }

    /**
     * A matching firmware marks the Batelli's group for expansion; a mismatch only sets the
     * upgrade flag, which the next connection or sync turns into an update request.
     */
    private void handleFirmwareVersion(Intent data) {
        Sensor sensor = getSensorFromIntent(data);
        if (checkFirmwareVersionMatch(sensor)) {
            expandBatelli(sensor, true);
        } else {
            isFirmwareUpgradeRequested = true;
        }

    }

    /**
     * Only records the type; the group expands when the list is next built.
     */
    private void expandBatelli(Sensor sensor, boolean isNew) {
        if (sensor != null && isNew) {
            expandSensor(sensor);
        }
    }

    private boolean checkFirmwareVersionMatch(Sensor sensor) {
        // Compared with equals on the provider's version, so any difference in the version strings
        // counts as a mismatch.
        return (batelliDataProvider.getBatelliFirmwareVersion().equals(sensor.getFirmwareVersion()));
    }

    /**
     * A new Batelli goes through the pair-success screen first; any other sensor just gets its
     * group marked for expansion.
     */
    private void showBatelliPairedSuccessIfNewBatteliIsPaired(Intent data) {
        Sensor sensor = getSensorFromIntent(data);
        if (sensor != null) {
            if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
                showBatelliPairedSuccessScreen(sensor);
            } else {
                expandSensor(sensor);

            }
        }
    }

    private void showBatelliPairedSuccessScreen(Sensor sensor) {
        Intent batelliIntent = new Intent(getActivity(), DevicePairSuccessActivity.class);
        batelliIntent.putExtra("extra_sensor", sensor);
        startActivityForResult(batelliIntent, REQUEST_CODE_PAIR_SUCCESS);
    }

    private void expandSensor(Sensor sensor) {
        // onActivityResult runs before onResume, so the value set here survives to the next
        // initExpandableListView.
        initSelectedSensor = SensorType.getSensorType(sensor);
    }

    private Sensor getSensorFromIntent(Intent data) {
        return (Sensor) (data != null ? data.getParcelableExtra("extra_sensor") : null);
    }

    private Sensor getSensorFromBundle(Bundle data) {
        return (Sensor) (data != null ? data.getParcelable("extra_sensor") : null);
    }

    private void swapToHomeFragment() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), HomeActivity.class);
        intent.putExtra("OPENING_FRAGMENT_TAG", HomeFragment.TAG);
        startActivity(intent);

    }

    private void searchSensorAndAddIfExists(ProvidedService providedService) {
        // A null from the database means no sensor is paired for that service, and nothing is
        // added.
        Sensor sensor = sensorDatabase.getSensorForService(providedService);
        if (sensor != null) {
            pairedDeviceList.add(sensor);
            startSensor(sensor);
        }
    }

    /**
     * Batelli sensors are never started here; JUMP or HEART_RATE sensors start the heart-rate
     * service and STRIDE sensors the stride service, so a stride-only sensor starts STRIDE.
     * Sensors already running are skipped.
     */
    private void startSensor(Sensor sensor) {
        ProvidedService providedService = null;
        if (!sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
            if (sensor.getProvidedServices().contains(ProvidedService.JUMP)) {
                providedService = ProvidedService.HEART_RATE;
            } else if (sensor.getProvidedServices().contains(ProvidedService.HEART_RATE)) {
                providedService = ProvidedService.HEART_RATE;
            } else if (sensor.getProvidedServices().contains(ProvidedService.STRIDE)) {
                providedService = ProvidedService.STRIDE;
            }
        }

        if (providedService != null && !sensorService.getRunningSensors().contains(sensor)) {
            SensorHelper.startSensor(getActivity(), sensor, providedService);
        }
    }

    private boolean isBatelli(Sensor sensor) {
        return sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE);
    }

    /**
     * A no-op while unbound; a RemoteException is rethrown as IllegalStateException.
     */
    private void sendMessageToService(Message message) {
        try {
            if (isSyncServiceBound) {
                syncMessengerService.send(message);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException("Unable to send message to sync service", e);
        }
    }

    @Override
    public void onProgressUpdate(Sensor sensor, int progress) {
        expandableListViewAdapter.updateSyncProgress(sensor, progress);
    }

    @Override
    public void onPresyncStarted(Sensor sensor) {
        showSyncStartedNotification();
        // The list stays disabled until onSyncError, onSyncCancelled or onSyncFinished enables it
        // again.
        expandableListView.setEnabled(false);
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getWaitingForDevice());
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onSensorStarted(Sensor sensor) {
        hideSyncNotification();
        // Both request flags are cleared here so a reconnect does not send the same request again.
        syncRequested = false;
        isFirmwareUpgradeRequested = false;
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getFitSmartSync());
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onSyncStarted(Sensor sensor) {
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getDownloadingNewWorkouts());
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onSyncError(Sensor sensor, int errorCode) {
        handleSyncError(sensor, errorCode);
        // The request is cleared and the list re-enabled for every error code.
        syncRequested = false;
        expandableListView.setEnabled(true);
    }

    private void handleSyncError(Sensor sensor, int errorCode) {
        // Bluetooth off ends the sync at once; DEVICE_NOT_FOUND and any other code for a Batelli
        // turn the row red with their own message, and other codes for a null or non-Batelli
        // sensor change nothing beyond the flags.
        if (errorCode == ErrorData.BLUETOOTH_DISABLED) {
            LOGGER.debug("Bloetooth disabled");
            denyBluetooth();
            // No sync ran, so the service has no cancel to answer with: the row ends here.
            onSyncCancelled(sensor);
        } else if (sensor != null && errorCode == ErrorData.DEVICE_NOT_FOUND && isBatelli(sensor)) {
            LOGGER.debug(String.format("Sensor error, sensor = %s, errorCode = %d", sensor, errorCode));
            expandableListViewAdapter.updateProgressMessage(sensor, messages.getDeviceNotFound(), redColor);
            expandableListViewAdapter.updateSyncProgress(sensor, -1);
            showErrorNotification();

        } else if (sensor != null && isBatelli(sensor)) {
            LOGGER.debug(String.format("Sensor error, sensor = %s, errorCode = %d", sensor, errorCode));
            expandableListViewAdapter.updateProgressMessage(sensor, messages.getSyncFailed(), redColor);
            expandableListViewAdapter.updateSyncProgress(sensor, -1);
            showErrorNotification();
        }

    }

    @Override
    public void onSyncCancelled(Sensor sensor) {
        hideSyncNotification();
        expandableListView.setEnabled(true);
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getSyncCancelled(), redColor);
        expandableListViewAdapter.updateSyncProgress(sensor, -1);
        // The same -1 progress value is also used by the error and finish paths.
        expandableListViewAdapter.cancelledSync();

    }

    @Override
    public void onSyncFinished(Sensor sensor, int numberOfSessions) {
        expandableListView.setEnabled(true);
        hideSyncNotification();
        expandableListViewAdapter.updateSyncProgress(sensor, -1);
        // A finished sync marks the helper clean; the history opens only when at least one session
        // came back.
        batelliHelper.setClean();
        if (numberOfSessions > 0) {
            showHistory();
        }
    }

    @Override
    public void onDownloadFinished(Sensor sensor, int numberOfDownloadedSessions) {
        // Zero sessions give the no-new-workouts text; three give the x_new_workouts string
        // formatted with 3.
        String message = messages.getNoNewWorkouts();
        if (numberOfDownloadedSessions > 0) {
            message = getString(R.string.x_new_workouts, numberOfDownloadedSessions);

        }
        expandableListViewAdapter.updateProgressMessage(sensor, message);
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onFirmwareUpdateStarted(Sensor sensor) {
        isFirmwareUpgradeRequested = false;
        hideSyncNotification();
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getUpdatingFirmware());
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onFirmwareUploadSuccess(Sensor sensor) {
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getFitSmartRestart());
        expandableListViewAdapter.updateSyncProgress(sensor, 0);
    }

    @Override
    public void onFirmwareUpdateFailed(Sensor sensor) {
        // A failed update unpairs the Batelli, which also schedules the return to HomeActivity
        // while the fragment is running.
        showErrorNotification();
        unpairBatelli();
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getUpdateFailed(), redColor);
    }

    @Override
    public void onFirmwareUpdateFinished(Sensor sensor) {
        // Records the Batelli for expansion on the next list build, then refreshes the adapter so
        // the success message shows.
        expandBatelli(sensor, true);
        expandableListViewAdapter.updateSyncProgress(sensor, -1);
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getUpdateSuccess());
        expandableListViewAdapter.notifyDataSetChanged();

    }

    @Override
    public void onFirmwareProgressUpdate(Sensor sensor, int convertedPercentage) {
        expandableListViewAdapter.updateProgressMessage(sensor, messages.getUpdatingFirmware());
        expandableListViewAdapter.updateSyncProgress(sensor, convertedPercentage);

    }

    @Override
    public void onDirtySet() {
        // Called when the helper becomes dirty, so the warning bar appears without waiting for a
        // resume.
        showNotification();

    }

    @Override
    public void syncButtonPressed() {
        // The flag is set first so that, if the service is not bound yet, onServiceConnected
        // starts the sync.
        syncRequested = true;
        syncWithBatelli();
    }

}
