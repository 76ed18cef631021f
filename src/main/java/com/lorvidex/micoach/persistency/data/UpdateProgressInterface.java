package com.lorvidex.micoach.persistency.data;

/**
 * Told the progress of a long task.
 */
public interface UpdateProgressInterface {

    /**
     * Reports the progress.
     *
     * @param percent the share done, 0 to 100
     * @return false to stop the task
     */
    boolean progressReport(int percent);
}
