/*
 * Drives one sync as a queue of requests. addRequests fills two parallel queues, sync registers
 * for the sensor service's broadcasts and sends the first request, and receivedData sends the next
 * only when the awaited answer came and raised no error. awaitedAnswer is the shared state that
 * marks a running sync. stop clears it and unregisters, so late broadcasts, a second cancel or a
 * watch stopping after the end are all ignored. sync and endSync post their work to the main
 * looper, so starting and cancelling run in call order. Subclasses choose the requests and what
 * onDone marks.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.google.inject.Inject;
import com.lorvidex.micoach.batelli.controller.BatelliScreen;
import com.lorvidex.micoach.batelli.controller.BatelliUserConfiguration;
import com.lorvidex.micoach.batelli.controller.BatelliWorkout;
import com.lorvidex.micoach.client.store.domain.batelli.BatelliPreferences;
import com.lorvidex.micoach.client.store.domain.batelli.preferences.Metric;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.store.domain.user.UserProfile;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.batelli.BatelliWorkoutsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.BatelliProgressData;
import com.lorvidex.micoach.sensors.btle.dto.BatelliResultData;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sync with the FIT SMART watch, which must be running and ready: a row of requests sent through
 * the sensor service one after another, each once the watch answered the one before. It runs on
 * the main thread and ends in onSyncFinished, onSyncError (a request refused) or onSyncCancelled
 * (the watch stopped, or {@link #endSync(Sensor)}).
 */
public abstract class BatelliSyncStrategy extends SensorServiceBroadcastReceiver {

    /** ErrorData code of a request the watch refused, or of an answer that can't be kept. */
    public static final int ERROR_REQUEST_REFUSED = 103;

    private static final Logger LOGGER = LoggerFactory.getLogger(BatelliSyncStrategy.class.getSimpleName());

    @Inject
    private Context context;

    @Inject
    private SensorService sensorService;

    @Inject
    private BatelliPreferencesService batelliPreferencesService;

    @Inject
    private BatelliWorkoutsService batelliWorkoutsService;

    @Inject
    private UserProfileService userProfileService;

    /** The watch's sync state. */
    @Inject
    protected BatelliSharedPreferencesHelper batelliSharedPreferencesHelper;

    /**
     * sync and endSync both post through this handler, so a cancel asked for after a start always
     * runs after it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * requests and requestData stay the same length. addRequest adds to both and sendNextRequest
     * polls both, so each request is sent with the data added with it, null included.
     */
    private final Queue<ProvidedService> requests = new LinkedList<ProvidedService>();

    private final Queue<Parcelable> requestData = new LinkedList<Parcelable>();

    /** The answer waited for, null while no sync runs. */
    private ProvidedService awaitedAnswer;

    private Sensor sensor;

    private SyncEventListener listener;

    /**
     * Starts the sync.
     *
     * @param sensor the watch, running and ready
     * @param listener follows the sync
     */
    public void sync(final Sensor sensor, final SyncEventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BatelliSyncStrategy.this.sensor = sensor;
                BatelliSyncStrategy.this.listener = listener;
                // The queues are cleared first, so requests left over by a failed or cancelled run
                // aren't sent in this one.
                requests.clear();
                requestData.clear();
                addRequests();
                // The receiver is registered before the first request goes out, so that request's
                // answer can't arrive while nothing listens.
                registerForAllEvent(context);
                listener.onPreSyncStart(sensor);
                onStart(sensor, listener);
                // With no request queued, this call ends the sync at once, and onDone and
                // onSyncFinished follow straight after the start callbacks.
                sendNextRequest();
            }
        });
    }

    /**
     * Cancels the sync, if one runs.
     *
     * @param sensor the watch, may be null
     */
    public void endSync(Sensor sensor) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // cancel does nothing when no sync runs, so an endSync after the end or a second
                // endSync reports nothing.
                cancel();
            }
        });
    }

    /**
     * Puts the sync's requests in order with {@link #addRequest}.
     */
    protected abstract void addRequests();

    /**
     * Called as the sync starts, before the first request.
     *
     * @param sensor the watch
     * @param listener follows the sync
     */
    protected void onStart(Sensor sensor, SyncEventListener listener) {
    }

    /**
     * Called with each answer the watch gave, before the next request is sent.
     *
     * @param sensor the watch
     * @param service the answer's service
     * @param data the answer
     * @param listener follows the sync
     * @return null to go on, or why the sync fails
     */
    protected ErrorData onAnswer(Sensor sensor, ProvidedService service, Parcelable data, SyncEventListener listener) {
        return null;
    }

    /**
     * Called when every request was answered, before onSyncFinished.
     */
    protected abstract void onDone();

    /**
     * Adds a request.
     *
     * @param service the request's service
     * @param data its data, may be null
     */
    protected void addRequest(ProvidedService service, Parcelable data) {
        // service must not be null, because sendNextRequest reads a polled null as the end of the
        // queue.
        requests.add(service);
        requestData.add(data);
    }

    /**
     * Adds the upload of the user's watch configuration.
     */
    protected void addUserConfigurationRequest() {
        // The configuration is built now, as the requests are queued at sync start. Settings
        // changed later during the sync aren't sent.
        addRequest(ProvidedService.BATELLI_UPLOAD_USER_CONFIG, createUserConfiguration());
    }

    /**
     * Adds the upload of each workout of the watch's list, in slot order.
     */
    protected void addWorkoutRequests() {
        // One request is queued per workout id, and an empty list queues none.
        for (String workoutId : batelliWorkoutsService.listWorkouts()) {
            LOGGER.debug("Workout {} to upload", workoutId);
            addRequest(ProvidedService.BATELLI_UPLOAD_WORKOUT, new BatelliWorkout(workoutId));
        }
    }

    @Override
    public void receivedData(ProvidedService service, Sensor sensor, Parcelable data) {
        // The awaitedAnswer check comes first, so this.sensor is always set when equals runs.
        // Broadcasts before a sync, after it ended, or from other sensors are dropped.
        if (awaitedAnswer == null || !this.sensor.equals(sensor)) {
            return;
        }
        if (service == ProvidedService.BATELLI_SYNC_PROGRESS_CHANGE) {
            // Progress broadcasts only update the listener and don't advance the queue.
            listener.syncProgressUpdated(this.sensor, ((BatelliProgressData) data).getProgress());
        } else if (service == awaitedAnswer) {
            // A BatelliResultData that reports failure fails the sync without reaching onAnswer.
            // Any other awaited answer goes to onAnswer, and a non-null result from it also fails
            // the sync. Answers for services not awaited are ignored.
            ErrorData error = (data instanceof BatelliResultData && !((BatelliResultData) data).isSuccess()) ? new ErrorData(
                    ERROR_REQUEST_REFUSED, "The watch refused " + service) : onAnswer(this.sensor, service, data, listener);
            if (error == null) {
                sendNextRequest();
            } else {
                LOGGER.error("Sync failed: {}", error.getInternalMessage());
                // stop runs before the listener hears of the error, so the sync has already ended
                // then. An endSync from inside the listener therefore reports no cancel as well.
                stop();
                listener.onSyncError(this.sensor, error);
            }
        }
    }

    @Override
    public void sensorStopped(Sensor sensor) {
        // Only a stop of this sync's watch during a running sync cancels it, and the listener then
        // hears onSyncCancelled.
        if (awaitedAnswer != null && this.sensor.equals(sensor)) {
            cancel();
        }
    }

    private void sendNextRequest() {
        ProvidedService request = requests.poll();
        // An empty queue means every request was answered. onDone marks the result before the
        // listener hears onSyncFinished.
        if (request == null) {
            stop();
            onDone();
            listener.onSyncFinished(sensor);
        } else {
            // The delete request is answered under another service,
            // BATELLI_SESSION_DELETE_FINISHED, so that is the service receivedData waits for.
            // Every other request is answered under its own service.
            awaitedAnswer = (request == ProvidedService.BATELLI_DELETE_SESSIONS) ? ProvidedService.BATELLI_SESSION_DELETE_FINISHED
                    : request;
            // The data is polled here, in step with its request.
            sensorService.sendData(sensor, request, requestData.poll());
        }
    }

    private void cancel() {
        // Only a running sync is cancelled, so onSyncCancelled is reported at most once per sync.
        if (awaitedAnswer != null) {
            stop();
            listener.onSyncCancelled(sensor);
        }
    }

    private void stop() {
        // This marks the sync ended. Whatever requests were left stay queued until the next sync
        // clears them.
        awaitedAnswer = null;
        unregister();
    }

    private BatelliUserConfiguration createUserConfiguration() {
        // The configuration is built from the stored watch preferences and the user profile, and
        // the zones are added last.
        BatelliPreferences preferences = batelliPreferencesService.loadPreferences();
        UserProfile profile = userProfileService.getUserProfile();
        BatelliUserConfiguration configuration = new BatelliUserConfiguration();
        List<Metric> metrics = preferences.getDisplayedMetrics();
        BatelliScreen[] screens = new BatelliScreen[metrics.size()];
        boolean doubleScreens = false;
        // One screen is built per displayed metric, in order. A non-simple metric shows two
        // values, and any such screen turns double metric display on. An empty list gives no
        // screens and leaves the display off.
        for (int i = 0; i < screens.length; i++) {
            Metric metric = metrics.get(i);
            screens[i] = metric.isSimple() ? new BatelliScreen(metric.getMetricA()) : new BatelliScreen(metric.getMetricA(), metric.getMetricB());
            doubleScreens |= !metric.isSimple();
        }
        configuration.setScreens(screens);
        configuration.setShowDoubleMetricNames(preferences.isEnableMetricsNameScreen());
        configuration.setDoubleMetricDisplay(doubleScreens ? BatelliUserConfiguration.DoubleMetricDisplayPreference.kDoubleMetricDisplayPreferenceEnable
                : BatelliUserConfiguration.DoubleMetricDisplayPreference.kDoubleMetricDisplayPreferenceDisable);
        configuration.setSplitMode(preferences.getSplitMode());
        configuration.setTimeFormat(preferences.getTimeFormat());
        // Any unit other than METRIC is sent as imperial, and any gender other than MALE is sent
        // as female.
        configuration.setUnit(profile.getDistanceUnitPreference() == UnitsOfMeasurement.METRIC ? BatelliUserConfiguration.UnitPreference.kUnitPreferenceMetric
                : BatelliUserConfiguration.UnitPreference.kUnitPreferenceImperial);
        configuration.setGender(profile.getGender() == Gender.MALE ? BatelliUserConfiguration.GenderPreference.kGenderPreferenceMale
                : BatelliUserConfiguration.GenderPreference.kGenderPreferenceFemale);
        // Weight and height are rounded to the nearest whole number, so 70.5 becomes 71.
        configuration.setWeight(Math.round(profile.getWeight()));
        configuration.setHeight(Math.round(profile.getHeight()));
        // When no birth date is stored, no age is set.
        if (profile.getDateOfBirth() != null) {
            Calendar birth = Calendar.getInstance();
            birth.setTime(profile.getDateOfBirth());
            Calendar now = Calendar.getInstance();
            // The age is the year difference, less one while this year's birthday is still ahead
            // by day of year. Born on day 200 of 1990 and checked on day 150 of 2020, the age is
            // 29.
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            configuration.setAge(now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age);
        }
        setZones(configuration);
        return configuration;
    }

    /** Zones by colour id: 4 red, 3 yellow, 2 green, 1 blue; speeds in mm/s. */
    private void setZones(BatelliUserConfiguration configuration) {
        MiCoachZone red = userProfileService.getZoneForColorId(4);
        MiCoachZone yellow = userProfileService.getZoneForColorId(3);
        MiCoachZone green = userProfileService.getZoneForColorId(2);
        MiCoachZone blue = userProfileService.getZoneForColorId(1);
        // All four zones must be found. If any one is missing, no zone values are set at all.
        if (red != null && yellow != null && green != null && blue != null) {
            // Each zone's top is its upper heart rate, and only blue also sends its lower bound as
            // the minimum. The pace tops are each zone's fast speed, and the blue minimum is its
            // slow speed.
            configuration.setHeartRateZoneRedTop(red.getUpperBpmBoundary());
            configuration.setHeartRateZoneYellowTop(yellow.getUpperBpmBoundary());
            configuration.setHeartRateZoneGreenTop(green.getUpperBpmBoundary());
            configuration.setHeartRateZoneBlueTop(blue.getUpperBpmBoundary());
            configuration.setHeartRateZoneBlueMin(blue.getLowerBpmBoundary());
            configuration.setPaceZoneRedTop(red.getFastSpeedBoundary());
            configuration.setPaceZoneYellowTop(yellow.getFastSpeedBoundary());
            configuration.setPaceZoneGreenTop(green.getFastSpeedBoundary());
            configuration.setPaceZoneBlueTop(blue.getFastSpeedBoundary());
            configuration.setPaceZoneBlueMin(blue.getSlowSpeedBoundary());
        }
    }
}
