package com.lorvidex.micoach.client.service.util;

import com.lorvidex.micoach.client.store.domain.user.Gender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the analytics calls, whose service can't be had here: each call is only written to
 * the log.
 */
public final class FlurryUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlurryUtil.class);

    private FlurryUtil() {
    }

    /**
     * Logs the gender the user chose.
     *
     * @param gender the gender
     */
    public static void flurryLogGender(Gender gender) {
        LOGGER.info("Analytics event gender: {}", gender);
    }
}
