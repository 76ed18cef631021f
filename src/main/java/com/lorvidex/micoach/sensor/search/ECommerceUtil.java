/*
 * Builds the shop address for a language by putting the language code into a fixed format string.
 */
package com.lorvidex.micoach.sensor.search;

/**
 * Gives the address of the shop that sells the devices. The shop is an outside web service: the
 * address is a placeholder of the project's own, with the language as its first path segment.
 */
public final class ECommerceUtil
{
    private static final String SHOP_URL = "https://micoach.lorvidex.example/%s/shop/devices";

    private ECommerceUtil()
    {
    }

    /**
     * Gives the shop address for a language.
     * 
     * @param languageCode the language code, e.g. "en"
     * @return the shop address, never null
     */
    public static String getShopUrl(String languageCode)
    {
        // String.format inserts the code as given; a null code becomes the text "null".
        return String.format(SHOP_URL, languageCode);
    }
}
