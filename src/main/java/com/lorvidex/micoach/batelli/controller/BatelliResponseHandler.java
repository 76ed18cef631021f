package com.lorvidex.micoach.batelli.controller;

/**
 * Receives the answers of the Batelli (FIT SMART) watch to the requests made through
 * {@link BatelliController}. Set it with {@link BatelliController#setBatelliResponseHandler}
 * before any request.
 */
public interface BatelliResponseHandler {

    /**
     * Called when the watch has acknowledged the end of a synchronization.
     * 
     * @param success true if the watch acknowledged it
     */
    void onEndSyncAcknoledged(boolean success);

    /**
     * Called when the device information has arrived; it is in
     * {@link BatelliController#getBatelliDeviceInfo()}.
     * 
     * @param success true if the information was read
     */
    void onDeviceInfo(boolean success);

    /**
     * Called when the device time has arrived; it is in
     * {@link BatelliController#getBatelliLastSetTime()}.
     * 
     * @param success true if the time was read
     */
    void onDeviceTime(boolean success);

    /**
     * Called when the user configuration has been written to the watch.
     * 
     * @param success true if the watch took it
     */
    void onUpdateUserProfile(boolean success);

    /**
     * Called with live sensor readings from the watch.
     * 
     * @param sensorReadings the readings
     */
    void didUpdateSensorReading(BatelliSensorReadings sensorReadings);

    /**
     * Called when the watch reports an event.
     * 
     * @param eventNotification the event code
     */
    void didGetEventNotification(int eventNotification);

    /**
     * Called when a workout has been uploaded to the watch.
     * 
     * @param success true if the watch took it
     */
    void onUploadWorkout(boolean success);

    /**
     * Called when all the sessions recorded on the watch have been downloaded.
     * 
     * @param sessions the sessions, one per recorded workout
     */
    void didFinishAllSessionDownload(BatelliSession[] sessions);

    /**
     * Called when the sessions on the watch have been deleted.
     * 
     * @param success true if they were deleted
     */
    void didFinishAllSessionDelete(boolean success);

    /**
     * Called while a synchronization runs.
     * 
     * @param progress the part done, from 0 to 1
     */
    void didUpdateSyncProgress(float progress);

    /**
     * Called when pairing with the watch has finished.
     * 
     * @param success true if the watch is paired
     */
    void onPairFinished(boolean success);

    /**
     * Called with the calibration factor read from the watch.
     * 
     * @param success true if it was read
     * @param calibrationFactor the calibration factor
     */
    void didReceiveCalibrationFactor(boolean success, float calibrationFactor);
}
