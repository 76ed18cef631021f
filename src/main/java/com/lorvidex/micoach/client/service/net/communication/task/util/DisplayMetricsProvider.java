package com.lorvidex.micoach.client.service.net.communication.task.util;

/**
 * The screen's measures, for sizing the images asked of the server.
 */
public interface DisplayMetricsProvider {

    /**
     * Gets the short side over 320 px.
     *
     * @return the multiplier (1.5 for a 480 px short side)
     */
    float getPixelScaleMultiplier();

    /**
     * Gets the short side over the width of the app's full-width images.
     *
     * @return the factor (1.5 for 720 over 480)
     */
    float getImgResourceScaleFactor();

    /**
     * Gets the screen width.
     *
     * @return the width in px
     */
    int getScreenWidth();

    /**
     * Gets the screen height.
     *
     * @return the height in px
     */
    int getScreenHeight();

    /**
     * Gets the screen density.
     *
     * @return the logical density (1 for 160 dpi)
     */
    float getScreenDensity();

    /**
     * Gets how the screen matches the reference sizes.
     *
     * @return -2 other width, -1 reference width only, 0 or 1 reference height, 2 the xl height
     */
    int getScreenMode();
}
