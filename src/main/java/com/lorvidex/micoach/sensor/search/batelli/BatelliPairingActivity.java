/*
 * Runs the Batelli automatic pairing flow on one screen. Its single button, status text and
 * progress circle move through fixed stages: ready (0), searching (30), pairing (55), syncing
 * (80), and done or failed (100). The strategy reports progress through automaticPairingListener,
 * which redraws the stage, switches the button between Pair, Cancel and Try again, and sets
 * whether back is allowed. A successful pairing returns the sensor to the caller as RESULT_OK.
 * Leaving the screen cancels the attempt in onPause.
 */
package com.lorvidex.micoach.sensor.search.batelli;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.client.ui.common.AdidasPieChartProgressBar;
import com.lorvidex.micoach.easysensor.service.util.BluetoothAdapterUtil;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensor.search.controller.DeviceSearchModelFactory;
import com.lorvidex.micoach.sensors.SensorServiceFilter;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.AdidasButton;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.InjectView;

public class BatelliPairingActivity extends AdidasBaseActivity
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BatelliPairingActivity.class);

    @InjectView(R.id.automatic_batelli_pairing_message)
    private TextView messageText;

    @InjectView(R.id.automatic_batelli_pairing_status)
    private TextView statusText;

    @InjectView(R.id.automatic_batelli_pairing_progress)
    private AdidasPieChartProgressBar progressCircle;

    @InjectView(R.id.automatic_batelli_pairing_button)
    private AdidasButton button;

    private AutomaticPairingStrategy automaticPairingStrategy;

    private static final int BLUETOOTH_ENABLE_REQUEST_CODE = 2;

    /**
     * initDefaultState sets the circle's maximum to this value, so the stage values below read as
     * percentages.
     */
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_NOT_STARTED = 0;
    private static final int PROGRESS_PAIRING_STARTED = 55;
    private static final int PROGRESS_SEARCHING_STARTED = 30;
    private static final int PROGRESS_SYNCING_STARTED = 80;

    @Inject
    private BatelliSharedPreferencesHelper batelliSharedPreferencesHelper;

    @Inject
    private LocalSettingsService localSettingsService;

    @Inject
    private DeviceSearchModelFactory deviceSearchModelFactory;

    /**
     * Gates back press, Up and the button together. It is false during pairing and syncing, so the
     * flow cannot be left midway.
     */
    private boolean isBackEnabled;

    private AutomaticPairingStrategy.AutomaticPairingListener automaticPairingListener =
                    new AutomaticPairingStrategy.AutomaticPairingListener()
    {
        @Override
        public void onPairingStarted()
        {
            LOGGER.debug("Pairing started...");
            setState(false, R.string.automatic_batelli_pairing_pairing, PROGRESS_PAIRING_STARTED,
                            R.color.black);
            // Cancel is shown, but setBackEnabled(false) also disables the button, so pairing
            // cannot be cancelled from here.
            setCancelButton();
            setBackEnabled(false);
        }

        @Override
        public void onSyncingStarted()
        {
            LOGGER.debug("Syncing started");
            setState(false, R.string.automatic_batelli_pairing_syncing, PROGRESS_SYNCING_STARTED,
                            R.color.black);
            setCancelButton();
            setBackEnabled(false);
        }

        @Override
        public void onAutomaticPairingFinished(Sensor sensor)
        {
            LOGGER.debug("Pairing finished");
            setState(false, R.string.automatic_batelli_pairing_syncing, PROGRESS_MAX, R.color.black);
            finishPairing(sensor);
            // Disabling back after finishPairing keeps input blocked while the activity finishes.
            setBackEnabled(false);
        }

        @Override
        public void onNoDeviceFound()
        {
            LOGGER.error("No device found");
            // The failure stages show the message again, fill and colour the circle, and offer Try
            // again, which runs the same Bluetooth check as Pair.
            setState(true, R.string.no_devices_found, PROGRESS_MAX, R.color.automatic_pairing_gold);
            setTryAgainButton();
            setBackEnabled(true);
        }

        @Override
        public void onPairingOrSyncFailed()
        {
            LOGGER.error("Error during pairing or syncing");
            setState(true, R.string.pairing_device_error_title, PROGRESS_MAX, R.color.automatic_pairing_red);
            setTryAgainButton();
            setBackEnabled(true);
        }
    };

    private View.OnClickListener startPairClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (checkBluetoothEnabled())
            {
                LOGGER.debug("Automatic pairing started by the user, Bluetooth was enabled");
                startPairing();
            }
            else
            {
                LOGGER.debug("Automatic pairing started by the user, Bluetooth wasn't enabled");
                // While Bluetooth is off, pairing waits until the enable prompt returns RESULT_OK
                // under BLUETOOTH_ENABLE_REQUEST_CODE.
                showBluetoothEnableDialog(BLUETOOTH_ENABLE_REQUEST_CODE);
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            LOGGER.debug("Automatic pairing cancelled by the user");
            // finish leads to onPause, which cancels the running attempt.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batelli_pairing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs the injected views, so it runs after setContentView.
        initDefaultState();
        // device type 2 is the Batelli device
        automaticPairingStrategy =
                        new SelectFirstAutomaticPairingStrategy(this, automaticPairingListener,
                                        2, deviceSearchModelFactory);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
        case android.R.id.home:
            // While back is disabled, Up is still consumed (true is returned) but does nothing.
            if (isBackEnabled)
            {
                finish();
            }
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        if (isBackEnabled)
        {
            super.onBackPressed();
        }
    }

    private void startPairing()
    {
        LOGGER.debug("Automatic pairing started");
        setState(true, R.string.automatic_batelli_pairing_searching, PROGRESS_SEARCHING_STARTED, R.color.black);
        setCancelButton();
        // While searching, back and Cancel stay enabled, unlike during pairing and syncing.
        setBackEnabled(true);
        // Every start, Try again included, reuses the same strategy object built in onCreate.
        automaticPairingStrategy.startAutomaticPairing(SensorServiceFilter.BATELLI_SET);
    }

    private void finishPairing(Sensor sensor)
    {
        LOGGER.debug("Automatic pairing finished");
        Intent intent = new Intent();
        intent.putExtra("extra_sensor", sensor);
        // The result is set before finish so the caller receives the sensor under extra_sensor.
        // The code after finish still runs.
        setResult(RESULT_OK, intent);
        finish();
        // Only a sensor that offers the Batelli service resets the Batelli preferences and enables
        // dual mode for workouts.
        if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE))
        {
            batelliSharedPreferencesHelper.setClean();
            localSettingsService.setBatelliDualModeEnabledForWorkout(true);
        }
    }

    private void initDefaultState()
    {
        progressCircle.setMax(PROGRESS_MAX);
        setState(true, R.string.automatic_batelli_pairing_tap_pair_when_ready, PROGRESS_NOT_STARTED, R.color.black);
        setPairButton();
        setBackEnabled(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any pause, such as the app going to the background, cancels the running attempt through
        // the strategy.
        automaticPairingStrategy.cancelAutomaticPairing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the prompt started from the Pair or Try again button arrives here. A refusal leaves
        // the current button in place.
        if (requestCode == BLUETOOTH_ENABLE_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                startPairing();
            }
        }
    }

    private boolean checkBluetoothEnabled()
    {
        BluetoothAdapter adapter = BluetoothAdapterUtil.getBluetoothAdapter(this);
        int state = adapter.getState();
        // STATE_TURNING_ON counts as enabled, so pairing can start while the adapter is still
        // starting.
        return (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON);
    }

    private void showBluetoothEnableDialog(int requestCode)
    {
        LOGGER.debug("Bluetooth was not enabled, prompting user to do so");
        Intent intent = new Intent();
        intent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, requestCode);
    }

    private void setState(boolean showMessage, int text, int percent, int color)
    {
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift
        // between stages.
        messageText.setVisibility((showMessage) ? View.VISIBLE : View.INVISIBLE);
        statusText.setText(text);
        // The same colour resource tints both the status text and the circle.
        statusText.setTextColor(getResources().getColor(color));
        progressCircle.setCircleColor(getResources().getColor(color));
        progressCircle.setAnimatedProgress(percent);
    }

    private void setCancelButton()
    {
        button.setText(R.string.cancel);
        button.setOnClickListener(cancelClickListener);
    }

    private void setPairButton()
    {
        button.setText(R.string.add_device_pair);
        button.setOnClickListener(startPairClickListener);
    }

    private void setTryAgainButton()
    {
        button.setText(R.string.try_again);
        button.setOnClickListener(startPairClickListener);
    }

    private void setBackEnabled(boolean isEnabled)
    {
        isBackEnabled = isEnabled;
        // Also enables or disables the single button, whatever it currently says.
        button.setEnabled(isEnabled);
    }
}
