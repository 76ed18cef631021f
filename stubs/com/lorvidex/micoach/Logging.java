package com.lorvidex.micoach;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the app's analytics events, whose service can't be had here: each event is only
 * written to the log.
 */
public final class Logging {

    private static final Logger LOGGER = LoggerFactory.getLogger(Logging.class);

    private Logging() {
    }

    /**
     * Logs an analytics event with one parameter.
     *
     * @param event the event
     * @param param the parameter's name
     * @param value the parameter's value
     */
    public static void FlurryLogSingleParam(String event, String param, String value) {
        LOGGER.info("Analytics event {}: {}={}", event, param, value);
    }
}
