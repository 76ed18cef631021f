/*
 * Application subclass that publishes itself in a static field during onCreate. It resolves
 * services from the RoboGuice injector bound to it.
 */
package com.lorvidex.micoach.client;

import android.app.Application;

import com.lorvidex.micoach.client.service.android.resources.FontLoaderService;

import roboguice.RoboGuice;

/**
 * The application. It is created at app start, before any screen, and gives the screens access
 * to the app-wide services through {@link #getInstance()}.
 */
public class Client extends Application {

    /** The running application; null until the app has started. */
    private static Client instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so the field is non-null once later components run.
        instance = this;
    }

    /**
     * Gets the running application.
     *
     * @return the application, or null before the app has started
     */
    public static Client getInstance() {
        return instance;
    }

    /**
     * Gets the font loader service.
     *
     * @return the app's font loader service
     */
    public FontLoaderService getFontLoaderService() {
        // Asks the injector on every call. FontLoaderService is @Singleton, so the same instance
        // comes back each time.
        return RoboGuice.getInjector(this).getInstance(FontLoaderService.class);
    }
}
