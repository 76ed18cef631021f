/*
 * Immutable description of one carousel entry, built from resource ids and a shop address. The
 * carousel adapter reads its image; searchId uses the same numbering that DeviceSearchModelFactory
 * maps to a search model.
 */
package com.lorvidex.micoach.sensor.search.model;

/**
 * One device type of the add device carousel: the search id that picks the search or pairing
 * screen, its name, details and image, and the shop page that sells it.
 */
public class DevicePickModel
{
    /**
     * An id the factory does not know gives a null search model there.
     */
    private final int searchId;

    private final int nameResId;

    private final int detailResId;

    /**
     * A drawable id that is set directly on the carousel page's ImageView.
     */
    private final int imageResId;

    /**
     * A full address, unlike the other fields, which are resource ids.
     */
    private final String shopUrl;

    /**
     * Creates the model.
     * 
     * @param searchId the search id (1 BTLE HRM, 2 FIT SMART, 3 BTLE speed cell, 4 X-CELL)
     * @param nameResId string resource of the name
     * @param detailResId string resource of the details
     * @param imageResId drawable resource of the image
     * @param shopUrl address of the shop page
     */
    public DevicePickModel(int searchId, int nameResId, int detailResId, int imageResId, String shopUrl)
    {
        this.searchId = searchId;
        this.nameResId = nameResId;
        this.detailResId = detailResId;
        this.imageResId = imageResId;
        this.shopUrl = shopUrl;
    }

    /**
     * @return the search id
     */
    public int getSearchId()
    {
        return searchId;
    }

    /**
     * @return string resource of the name
     */
    public int getNameResId()
    {
        return nameResId;
    }

    /**
     * @return string resource of the details
     */
    public int getDetailResId()
    {
        return detailResId;
    }

    /**
     * @return drawable resource of the image
     */
    public int getImageResId()
    {
        return imageResId;
    }

    /**
     * @return address of the shop page
     */
    public String getShopUrl()
    {
        return shopUrl;
    }
}
