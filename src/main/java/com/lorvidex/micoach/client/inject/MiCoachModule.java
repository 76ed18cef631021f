/*
 * Guice wiring for the app. configure binds a named version String to VersionProvider,
 * DisplayMetricsProvider to DisplayMetricsService, and SensorService to one shared
 * GoogleLESensorService. It also binds three GoogleLESensorFactory variants that are told apart
 * only by annotation. The @Provides method supplies the Bluetooth adapter.
 */
package com.lorvidex.micoach.client.inject;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.lorvidex.micoach.client.service.display.DisplayMetricsService;
import com.lorvidex.micoach.client.service.net.communication.task.util.DisplayMetricsProvider;
import com.lorvidex.micoach.easysensor.service.util.BluetoothAdapterUtil;
import com.lorvidex.micoach.sensors.SensorService;
import com.lorvidex.micoach.sensors.service.GoogleLEBatelliSensorFactory;
import com.lorvidex.micoach.sensors.service.GoogleLESensorFactory;
import com.lorvidex.micoach.sensors.service.GoogleLESensorService;
import com.lorvidex.micoach.sensors.service.GoogleLESpeedCellSensorFactory;
import com.lorvidex.micoach.sensors.service.GoogleLEXCellSensorFactory;
import com.lorvidex.micoach.sensors.service.annotation.BatelliSensor;
import com.lorvidex.micoach.sensors.service.annotation.SpeedCellSensor;
import com.lorvidex.micoach.sensors.service.annotation.XCellSensor;

import javax.annotation.Nullable;

/**
 * The app's Guice module, named in the manifest's roboguice.modules meta-data. It binds each
 * injected interface to the class that does the work.
 */
public class MiCoachModule extends AbstractModule {

    @Override
    protected void configure() {
        // String injection points marked @Named with VersionProvider.LIBRARY_VERSION get the
        // provider's value. The binding has no scope, so the provider runs for each injection.
        bind(String.class).annotatedWith(Names.named(VersionProvider.LIBRARY_VERSION)).toProvider(VersionProvider.class);
        // superbind: bind() keeps only types that some class injects, and none injects this one yet
        superbind(DisplayMetricsProvider.class).to(DisplayMetricsService.class);
        // Singleton scope gives every injection point from this injector the same service
        // instance.
        bind(SensorService.class).to(GoogleLESensorService.class).in(Singleton.class);
        // All three bind the same type, so an injection point picks a factory only by carrying
        // @XCellSensor, @SpeedCellSensor or @BatelliSensor.
        bind(GoogleLESensorFactory.class).annotatedWith(XCellSensor.class).to(GoogleLEXCellSensorFactory.class);
        bind(GoogleLESensorFactory.class).annotatedWith(SpeedCellSensor.class).to(GoogleLESpeedCellSensorFactory.class);
        bind(GoogleLESensorFactory.class).annotatedWith(BatelliSensor.class).to(GoogleLEBatelliSensorFactory.class);
    }

    /**
     * Gives the device's Bluetooth adapter.
     *
     * @param context a context of the app
     * @return the adapter, or null on a device without Bluetooth
     */
    @Provides
    @Nullable
    BluetoothAdapter provideBluetoothAdapter(Context context) {
        // Has no scope, so this runs for each injection and can return null. The @Nullable
        // annotation marks that for Guice.
        return BluetoothAdapterUtil.getBluetoothAdapter(context);
    }
}
