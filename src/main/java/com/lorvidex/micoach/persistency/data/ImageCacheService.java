package com.lorvidex.micoach.persistency.data;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

/**
 * Where the app's cached images (the workouts' charts) are kept on the device.
 */
@Singleton
public class ImageCacheService {

    private static final String FILE_URI_PREFIX = "file://";

    private final File cacheDir;

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public ImageCacheService(Application application) {
        cacheDir = new File(application.getCacheDir(), "charts");
    }

    /**
     * Gets where a workout's chart image is cached.
     *
     * @param chartType the chart type, see ConditionService
     * @param workoutId the completed workout's id
     * @param index the image's index within the chart
     * @return a file:// URI of the image file
     */
    public String getCachePath(int chartType, long workoutId, int index) {
        // For example chart type 2, workout 17 and index 0 give "chart_2_17_0.png", so each image
        // of each chart of each workout has its own name.
        File file = new File(cacheDir, "chart_" + chartType + "_" + workoutId + "_" + index + ".png");
        return FILE_URI_PREFIX + file.getAbsolutePath();
    }
}
