/*
 * Moves the narration files from the other storage location into the chosen one, one file at a
 * time, by copying each into the target folder and then deleting the original. Progress is
 * reported after every file and the caller's reply can stop the move. A failure or stop leaves the
 * files moved so far at the target and the rest at the source, so a later call to the same
 * location carries on with what is left.
 */
package com.lorvidex.micoach.persistency.narration;

import android.app.Application;

import com.google.inject.Inject;
import com.lorvidex.micoach.client.store.domain.user.MediaStorageLocation;
import com.lorvidex.micoach.persistency.data.UpdateProgressInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the narration media (the coach's voice files) between the phone's storage and the SD
 * card. The files live in a "narration" folder of the app's files on either.
 */
public class MediaMigrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MediaMigrationService.class);

    private static final String NARRATION_FOLDER = "narration";
    private static final int BUFFER_SIZE = 8192;
    private static final int ALL_DONE = 100;

    private final Application application;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public MediaMigrationService(Application application) {
        this.application = application;
    }

    /**
     * Gets the folder of the narration media at a location.
     *
     * @param location INTERNAL or SD_CARD
     * @return the folder, or null when the location has no storage
     */
    private File getMediaFolder(MediaStorageLocation location) {
        // getExternalFilesDir returns null when shared storage isn't available, which is what
        // makes the SD card folder null here.
        File root = location == MediaStorageLocation.SD_CARD ? application.getExternalFilesDir(null)
                : application.getFilesDir();
        return root == null ? null : new File(root, NARRATION_FOLDER);
    }

    /**
     * Moves the media from the other location to this one, file by file. It blocks until done.
     *
     * @param location where the media go
     * @param progress told the share moved after each file; returning false stops the move
     * @return true when every file was moved, false when the move failed or was stopped
     */
    public boolean moveMediaTo(MediaStorageLocation location, UpdateProgressInterface progress) {
        File target = getMediaFolder(location);
        // Any location other than SD_CARD, UNSPECIFIED included, makes the internal folder the
        // target and the SD card the source.
        File source = getMediaFolder(location == MediaStorageLocation.SD_CARD ? MediaStorageLocation.INTERNAL
                : MediaStorageLocation.SD_CARD);
        // The target folder is created when missing; mkdirs failing is treated like having no
        // storage at all.
        if (target == null || (!target.isDirectory() && !target.mkdirs())) {
            LOGGER.error("No media folder at {}", location);
            return false;
        }
        // listFiles returns null when the source folder doesn't exist, so a source with nothing to
        // move reports 100 percent at once and the caller's reply becomes the result.
        File[] files = source == null ? null : source.listFiles();
        if (files == null || files.length == 0) {
            return progress.progressReport(ALL_DONE);
        }
        for (int i = 0; i < files.length; i++) {
            try {
                // A file of the same name already at the target is overwritten.
                copy(files[i], new File(target, files[i].getName()));
            } catch (IOException e) {
                LOGGER.error("Media file {} not moved", files[i], e);
                return false;
            }
            // The original is deleted only after a full copy. The share is cumulative: with 3
            // files it reports (1*100)/3 = 33, then 66, then 100. A failed delete returns before
            // progress is reported for that file.
            if (!files[i].delete() || !progress.progressReport((i + 1) * ALL_DONE / files.length)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the bytes of one file into another, closing both streams even when a read or write
     * throws.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // read returns -1 at the end of the file, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
