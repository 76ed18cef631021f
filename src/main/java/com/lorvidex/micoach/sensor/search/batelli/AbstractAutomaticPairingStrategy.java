/*
 * Runs one automatic pairing attempt as a receiver of sensor-service broadcasts.
 * startAutomaticPairing first tears down any earlier attempt, then holds a screen-dim wake lock,
 * registers for all events and starts discovery filtered by the given services. Broadcast
 * callbacks become AutomaticPairingListener calls: a missing sensor becomes onNoDeviceFound, while
 * sensor errors and pairing failures both become onPairingOrSyncFailed. Subclasses decide what to
 * do in sensorFound and call startPair, which pairs through the strategy the factory returns for
 * the device type's main service. The wake lock and registration stay in place until
 * cancelAutomaticPairing or the next start.
 */
package com.lorvidex.micoach.sensor.search.batelli;

import android.content.Context;
import android.os.PowerManager;

import com.lorvidex.micoach.easysensor.SensorHelper;
import com.lorvidex.micoach.sensor.search.controller.DevicePairingStrategy;
import com.lorvidex.micoach.sensor.search.controller.DeviceSearchModelFactory;
import com.lorvidex.micoach.sensor.search.model.DeviceSearchModel;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.btle.broadcast.SensorServiceBroadcastReceiver;
import com.lorvidex.micoach.sensors.btle.dto.ErrorData;
import com.lorvidex.micoach.sensors.sensor.Sensor;

import java.util.Set;

public abstract class AbstractAutomaticPairingStrategy extends SensorServiceBroadcastReceiver implements
                AutomaticPairingStrategy
{
    protected Context context;
    private AutomaticPairingListener callback;
    private PowerManager.WakeLock wakeLock;
    private boolean stopped;
    private DeviceSearchModelFactory searchModelFactory;
    private DeviceSearchModel deviceType;
    protected Sensor sensor;

    public AbstractAutomaticPairingStrategy(Context context, AutomaticPairingListener listener, int deviceType,
                    DeviceSearchModelFactory searchModelFactory)
    {
        this.context = context;
        this.callback = listener;
        this.searchModelFactory = searchModelFactory;
        // The int device type is resolved here, once, to a search model. Its main service picks
        // both the pairing strategy and the service that gets paired.
        this.deviceType = searchModelFactory.getRequestedDeviceType(deviceType);
    }

    @Override
    public abstract void sensorFound(Sensor sensor);

    @Override
    public void sensorSyncStarted(Sensor sensor)
    {
        callback.onSyncingStarted();
    }

    @Override
    public void startAutomaticPairing(Set<SensorServiceFilter> sensorServiceFilter)
    {
        // Try again starts anew: the lock of the last attempt is released first.
        tearDown();
        stopped = true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FirmwareUpdateWakeLock");
        wakeLock.acquire();
        // Registration comes before discovery, so results broadcast as soon as discovery starts
        // reach this receiver.
        registerForAllEvent(context);
        SensorHelper.startDiscovery(context, sensorServiceFilter);

    }

    @Override
    public void cancelAutomaticPairing()
    {
        tearDown();
    }

    @Override
    public void sensorNotFound()
    {
        callback.onNoDeviceFound();
    }

    @Override
    public void sensorError(Sensor sensor, ErrorData data)
    {
        sendFailure();
    }

    /**
     * Routes the pairing strategy's outcome back to the listener. Success hands over the paired
     * sensor, and failure takes the same path as a sensor error.
     */
    private DevicePairingStrategy.OnPairListener pairListener = new DevicePairingStrategy.OnPairListener()
    {

        @Override
        public void onPairFinished(Sensor sensor)
        {
            callback.onAutomaticPairingFinished(sensor);
        }

        @Override
        public void onPairFailed(Sensor sensor)
        {
            sendFailure();
        }

    };

    /**
     * Pairs the sensor held in the protected sensor field, which this class never assigns, so a
     * subclass must set it before calling. onPairingStarted fires before the strategy is looked
     * up.
     */
    protected void startPair()
    {
        callback.onPairingStarted();
        DevicePairingStrategy strategy =
                        searchModelFactory.getPairingStrategy(deviceType.getMainService(), pairListener);
        strategy.pair(sensor, deviceType.getMainService());
    }

    private void tearDown()
    {
        // Releases only a held lock, so repeated calls from a new start or a cancel do not release
        // twice.
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }
        unregister();

    }

    protected void sendFailure()
    {
        callback.onPairingOrSyncFailed();
    }

}
