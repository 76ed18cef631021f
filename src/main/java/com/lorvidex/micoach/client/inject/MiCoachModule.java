package com.lorvidex.micoach.client.inject;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.lorvidex.micoach.client.service.display.DisplayMetricsService;
import com.lorvidex.micoach.client.service.net.communication.task.util.DisplayMetricsProvider;

/**
 * The app's Guice module, named in the manifest's roboguice.modules meta-data. It binds each
 * injected interface to the class that does the work.
 */
public class MiCoachModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(Names.named(VersionProvider.LIBRARY_VERSION)).toProvider(VersionProvider.class);
        // superbind: bind() keeps only types that some class injects, and none injects this one yet
        superbind(DisplayMetricsProvider.class).to(DisplayMetricsService.class);
    }
}
