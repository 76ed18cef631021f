package com.lorvidex.micoach.reporting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the usage reporting (tracking) service, which can't be had here: a change of the
 * setting is only written to the log.
 */
public final class ReportUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportUtil.class);

    private ReportUtil() {
    }

    /**
     * Turns the reporting on or off.
     *
     * @param enabled true to report
     */
    public static void setReporting(boolean enabled) {
        LOGGER.info("Usage reporting {}", enabled ? "on" : "off");
    }
}
