package com.lorvidex.micoach.client.util;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Tells whether the device has Bluetooth LE, without which the heart-rate monitor settings are
 * left out.
 */
public class DisableHrmHelper {

    private final Application application;

    /**
     * Creates the helper.
     *
     * @param application the application
     */
    @Inject
    public DisableHrmHelper(Application application) {
        this.application = application;
    }

    /**
     * @return true when the device has Bluetooth LE
     */
    public boolean isBleAvailable() {
        return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
