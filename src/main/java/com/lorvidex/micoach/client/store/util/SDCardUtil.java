/*
 * Non-instantiable helper; a card mounted read-only reports a different state, so hasSDCard
 * returns false for it.
 */
package com.lorvidex.micoach.client.store.util;

import android.os.Environment;

/**
 * The device's SD card (shared external storage).
 */
public final class SDCardUtil {

    private SDCardUtil() {
    }

    /**
     * @return true when the SD card is mounted and writable
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
