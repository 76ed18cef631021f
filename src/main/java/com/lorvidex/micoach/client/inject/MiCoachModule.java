package com.lorvidex.micoach.client.inject;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

/**
 * The app's Guice module, named in the manifest's roboguice.modules meta-data. It binds each
 * injected interface to the class that does the work.
 */
public class MiCoachModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(Names.named(VersionProvider.LIBRARY_VERSION)).toProvider(VersionProvider.class);
    }
}
