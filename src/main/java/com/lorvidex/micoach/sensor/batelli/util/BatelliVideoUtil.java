/*
 * Static helper that builds a view intent for the getting started video link held in a string
 * resource; it only builds the intent, and the caller starts it.
 */
package com.lorvidex.micoach.sensor.batelli.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvidex.micoach.R;

/**
 * Opens the FIT SMART getting started video, the one the tutorials link to. The video is on an
 * outside web service: its address is a placeholder of the project's own.
 */
public final class BatelliVideoUtil {

    /**
     * Private, so the helper is never instantiated.
     */
    private BatelliVideoUtil() {
    }

    /**
     * Gets the intent that plays the getting started video
     * 
     * @param context a context
     * @return a view intent for the video's address
     */
    public static Intent getVideoIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.video_tutorials_getting_started_link)));
    }
}
