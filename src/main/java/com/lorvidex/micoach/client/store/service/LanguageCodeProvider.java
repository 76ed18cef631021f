/*
 * Reads the default locale on every call, so the answer follows a locale change with no caching.
 */
package com.lorvidex.micoach.client.store.service;

import java.util.Locale;

/**
 * Gives the language the app shows its content in: the device's.
 */
public class LanguageCodeProvider
{
    /**
     * Gives the language code.
     * 
     * @return the ISO 639 language code of the default locale, e.g. "en"
     */
    public String getLanguageCode()
    {
        return Locale.getDefault().getLanguage();
    }
}
