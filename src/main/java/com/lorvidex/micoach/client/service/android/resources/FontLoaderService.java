/*
 * Stateless singleton that returns platform typefaces for the bold and regular headline styles.
 */
package com.lorvidex.micoach.client.service.android.resources;

import android.graphics.Typeface;

import com.google.inject.Singleton;

/**
 * Gives the typefaces the screens use. No font file is named by the app, so these are the
 * platform's typefaces.
 */
@Singleton
public class FontLoaderService {

    /**
     * Gets the bold headline font.
     *
     * @return the typeface
     */
    public Typeface getHdbFont() {
        // Returns the shared static Typeface constants; nothing is loaded or cached here.
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Gets the regular headline font.
     *
     * @return the typeface
     */
    public Typeface getHdbRegularFont() {
        return Typeface.DEFAULT;
    }
}
