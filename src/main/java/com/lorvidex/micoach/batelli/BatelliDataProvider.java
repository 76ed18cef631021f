/*
 * Reads the firmware image that ships as a class-path resource. getBatelliFirmwareVersion opens
 * its own stream through getBatelliFirmwareStream, reads the first line as US-ASCII text and
 * closes that stream, so every stream handed to a caller is a fresh one that starts at the image's
 * first byte.
 */
package com.lorvidex.micoach.batelli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Provides the Batelli (FIT SMART) firmware that the app bundles: the image in the resource
 * batelli_firmware.bin, whose first line is its version.
 */
public class BatelliDataProvider {

    private static final String FIRMWARE_RESOURCE = "batelli_firmware.bin";

    /**
     * Gets the version of the bundled firmware.
     * 
     * @return the version, in the form of the watch's firmware revision
     */
    public String getBatelliFirmwareVersion() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getBatelliFirmwareStream(), StandardCharsets.US_ASCII))) {
            // readLine gives null when the resource is empty.
            return reader.readLine();
        } catch (IOException e) {
            throw new IllegalStateException("The bundled firmware can't be read", e);
        }
    }

    /**
     * Opens the bundled firmware image, for {@code BatelliController.updateFirmware}. The caller
     * closes it.
     * 
     * @return the firmware image
     */
    public InputStream getBatelliFirmwareStream() {
        // The name has no leading slash, so Class.getResourceAsStream looks for it in this class's
        // own package folder.
        return BatelliDataProvider.class.getResourceAsStream(FIRMWARE_RESOURCE);
    }
}
