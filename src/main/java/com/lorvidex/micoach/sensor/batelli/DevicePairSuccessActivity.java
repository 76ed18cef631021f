/*
 * Shows the confirmation screen after a sensor has been paired and hands that sensor back to the
 * caller. The sensor arrives as the "extra_sensor" extra, and its fields are copied into a
 * DeviceInfo so its name can fill the title. The play button launches the intent built by
 * BatelliVideoUtil. The done button and the back key both return RESULT_OK with the same sensor
 * under "extra_sensor", so the caller gets it back either way.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.util.BatelliVideoUtil;
import com.lorvidex.micoach.sensor.paired.PairedDeviceFragment;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.AdidasButton;
import com.lorvidex.ui.widget.AdidasTextView;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DevicePairSuccessActivity extends AdidasBaseActivity implements View.OnClickListener {

    @InjectView(R.id.paired_device_success_AdidasTextView_title)
    private AdidasTextView titleTextView;

    @InjectView(R.id.paired_device_video_thumbnail_imageView)
    private ImageView thumbnailImageView;

    @InjectView(R.id.paired_device_play_video_button)
    private ImageButton playVideoButton;

    @InjectView(R.id.paired_device_success_done)
    private AdidasButton doneButton;

    /**
     * Filled from the launching intent's "extra_sensor" extra and may be null; it is returned
     * unchanged in the result intent.
     */
    @InjectExtra("extra_sensor")
    private Sensor sensor;

    /**
     * Built once in initViews from the sensor; it stays null when no sensor extra was supplied.
     */
    private DeviceInfo deviceInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide ActionBar
        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_pair_success);
        initViews();
    }

    private void initViews() {
        deviceInfo = getDeviceInfo();
        if (deviceInfo != null) {
            // When deviceInfo is null the title keeps whatever text the layout defines, because
            // only the name-based string is set here.
            titleTextView.setText(getString(R.string.pair_success_title, deviceInfo.getName()));
        }
        thumbnailImageView.setImageResource(R.drawable.pair_banner_fitsmart);
        playVideoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.paired_device_success_done:
                // The result must be set before finish() so the caller receives RESULT_OK together
                // with the sensor.
                setResult(RESULT_OK, getResultIntent());
                finish();
                break;
            case R.id.paired_device_play_video_button:
                startPlayingVideo();
                break;
            default:
                break;
        }
    }

    private void startPlayingVideo() {
        Intent launchIntent = BatelliVideoUtil.getVideoIntent(this);
        startActivity(launchIntent);
    }


    /**
     * Copies address, connection type, service id, name, serial number and firmware version from
     * the sensor in that constructor order, or returns null without a sensor.
     */
    private DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = null;
        if (sensor != null) {
            deviceInfo = new DeviceInfo(sensor.getAddress(), sensor.getConnectionType(), sensor.getServiceId(),
                    sensor.getName(),
                    sensor.getSerialNumber(), sensor.getFirmwareVersion());
        }
        return deviceInfo;
    }

    /**
     * Wraps the sensor under the same "extra_sensor" key it arrived with, so the receiver reads it
     * back the same way it was passed in.
     */
    private Intent getResultIntent() {
        Intent intent = new Intent(this, PairedDeviceFragment.class);
        intent.putExtra("extra_sensor", sensor);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the done button before the default back handling finishes the
        // activity, so leaving by back still reports RESULT_OK with the sensor.
        setResult(RESULT_OK, getResultIntent());
        super.onBackPressed();
    }

}
