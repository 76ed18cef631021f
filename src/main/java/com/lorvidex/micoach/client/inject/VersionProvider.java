/*
 * Supplies the networking library version string for Guice injection by reading the
 * micoach.networking.version key from the version.properties classpath resource once, at
 * construction. get() falls back to UnknownVersion when the resource is absent, cannot be read, or
 * lacks the key.
 */
package com.lorvidex.micoach.client.inject;

import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class VersionProvider.
 */
public class VersionProvider implements Provider<String> {

    /** The Constant LIBRARY_VERSION. */
    public static final String LIBRARY_VERSION = "micoach.networking.version";

    /** The Constant VERSION_PROPERTIES. */
    private static final String VERSION_PROPERTIES = "version.properties";

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(VersionProvider.class);

    /**
     * Fallback that get() returns whenever no version can be read.
     */
    private static final String UNKNOWN_VERSION = "UnknownVersion";

    /** The properties. */
    private Properties properties;
    
    public VersionProvider() {
	// Loading runs once here, so every later get() reads the cached properties instead of the
	// classpath.
	load();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.inject.Provider#get()
     */
    @Override
    public String get() {
        String versionString = UNKNOWN_VERSION;
        // properties stays null when the resource was not found, and this guard keeps get() from
        // failing in that case.
        if (properties != null) {
            versionString = properties.getProperty(LIBRARY_VERSION, UNKNOWN_VERSION);
        }
        return versionString;
    }

    /**
     * Loads the version properties from the classpath.
     */
    private void load() {
	InputStream in = null;
	try {
	    in = getClass().getClassLoader().getResourceAsStream(VERSION_PROPERTIES);
	    // a missing resource leaves the version unknown
	    if (in != null) {
		properties = new Properties();
		properties.load(in);
	    }
	} catch (IOException e) {
	    // The exception is only logged, so construction never fails; properties may then be empty
	    // or partly loaded, and a missing key yields the fallback.
	    LOGGER.error("Error loading network library version");
	} finally {
	    // Closing in finally releases the stream whether loading succeeded or threw.
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    LOGGER.error("Cannot close resource " + VERSION_PROPERTIES, e);
		}
	    }
	}
    }
}
