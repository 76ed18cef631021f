package com.lorvidex.micoach.batelli.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Java front end for a native controller library. Public methods forward requests to native code.
 * The private on... and did... handlers have no Java caller in this class, so they are reached
 * from outside Java code (for example through JNI), and their names and parameter types must stay
 * as they are. Every handler uses its handler or listener without a null check, so set the
 * response handler and the communication listener before any request that can produce a callback.
 */
public class BatelliController {

    /**
     * Enum to represent test commands.
     */
    public enum testCommand {
        /**
         * Each constant maps to one character code in sendTestCommand. A constant added without a
         * case there is sent as 0.
         */
        up, down, shortPress, longPress, powerOff;
    }
    
    /**
     * Null until setBatelliResponseHandler is called. Most callbacks dereference it unchecked.
     */
    private BatelliResponseHandler batelliResponseHandler;
    /**
     * Null until setBtleCommunicatonListener is called. The write and read helpers dereference it
     * unchecked.
     */
    private BTLECommunicationListener btleCommunicatonListener;
    /**
     * Replaced by every updateFirmware call, so only the listener passed most recently receives
     * progress and finish callbacks.
     */
    private BatelliFirmwareUpdateListener firmwareUpdateListener;
    /**
     * Replaced by every writeCalibrationFactor call, so only the most recent listener receives the
     * finish callback.
     */
    private BatelliWriteCalibrationFactorListener writeCalibrationFactorListener;
    /**
     * Created once and filled in place by onDeviceInfo. The getter hands out this same object, so
     * callers see later updates.
     */
    private BatelliDeviceInfo batelliDeviceInfo; 
    /**
     * Created once and overwritten in place by onDeviceTime. Until the first time reply it holds
     * the construction time.
     */
    private Date batelliLastTime;

    static {
    	// Runs once, when the class is initialized. If the library cannot be loaded,
    	// initialization fails with UnsatisfiedLinkError and no instance can be created. Every
    	// native method below depends on this load.
    	System.loadLibrary("micoach-sensor-batelli-controller-native");
    }
    
    /**
     * Instantiates a new batelli controller.
     */
    public BatelliController() {
        // Runs before the two fields below are assigned, so during the native reset the device
        // info and time are still null. No handler or listener can be set yet either.
        this.reset();
        
        batelliDeviceInfo = new BatelliDeviceInfo();
        batelliLastTime = new Date();
    }

    /**
     * Gets the Batelli device information.
     * 
     * @return the Batelli device information
     */
    public BatelliDeviceInfo getBatelliDeviceInfo() {
        // Returns the live object, not a copy. Its values are the last ones reported through
        // onDeviceInfo, or the defaults if none has arrived.
        return batelliDeviceInfo;
    }    
    
    /**
     * Gets the last Batelli set time.
     * 
     * @return the last Batelli set time
     */
    public Date getBatelliLastSetTime() {
        // Returns the live Date that onDeviceTime overwrites. Copy it if a value that stays fixed
        // is needed.
        return batelliLastTime;
    }    
    
    /**
     * Sets the btle communicaton listener.
     * 
     * @param btleCommunicatonListener
     *            the new btle communicaton listener
     */
    public void setBtleCommunicatonListener(final BTLECommunicationListener btleCommunicatonListener) {
        this.btleCommunicatonListener = btleCommunicatonListener;
    }

    /**
     * Sets the batelli response handler.
     * 
     * @param batelliResponseHandler
     *            the new batelli response handler
     */
    public void setBatelliResponseHandler(final BatelliResponseHandler batelliResponseHandler) {
        this.batelliResponseHandler = batelliResponseHandler;
    }
    
	/**
	 * Gets an array of characteristics required for establishing connection.
	 *
	 * @return an array of characteristics required for establishing connection
	 */
	public String[] getRequiredCharacteristics(){
		// The native side alone decides the contents. The array is passed through unchanged.
		return getRequiredCharacteristicsNative();
	}    

	/**
	 * Gets an array of characteristics requiring notification.
	 *
	 * @return an array of characteristics requiring notification
	 */
	public String[] getCharacteristicsForNotification(){
		return getCharacteristicsForNotificationNative();
	}        

    /**
     * Informs Batelli that synchronization should start. Call the method before calling other methods.
     */
    public void startSync() {
    	// The "call first" rule is not enforced in Java. Ordering is left to the caller and the
    	// native side.
    	startSyncNative();
    }

    /**
     * Informs Batelli that synchronization should end.
     */
    public void endSync() {
    	endSyncNative();
    }

    /**
     * Informs bateli response handler that synchronization has ended and been acknowledged.
     * 
     * @param success
     */
    public void onEndSyncAcknolidged(boolean success) {
        // Throws NullPointerException if no response handler has been set.
        batelliResponseHandler.onEndSyncAcknoledged(success);
    }
    
    /**
     * Initiates the process to pair Batelli with the app for the specified user.
     * 
     * @param userId
     */
    public void connectWithUserId(final String userId) {
    	// userId is forwarded as is. The outcome arrives later through onPairFinished.
    	connectWithUserIdNative(userId);
    }

    /**
     * Initiates the process to pair Batelli with the app for the specified user and time.
     * 
     * @param userId
     * @param user
     * @param time
     */
    public void connectWithUserConfigurationAndTime(final String userId, final BatelliUserConfiguration user, final Date time) {
    	// Milliseconds to whole seconds. Integer division drops the remainder, so 1500 ms becomes
    	// 1 s.
    	long timeInSeconds = (time.getTime() / 1000);
    	// Minutes west of UTC at this instant, daylight saving included: UTC-5 gives 300 and UTC+2
    	// gives -120. time must not be null, or getTime above throws first.
    	int offset = time.getTimezoneOffset();
    	// Shifts UTC seconds to local wall-clock seconds, so the device receives local time. At
    	// UTC+2 the offset is -120, so 7200 seconds are added.
    	timeInSeconds -= offset*60;
    	
    	connectWithUserConfigurationAndTimeNative(userId, user, timeInSeconds);
    }

    /**
     * Updates the firmware with the firmware input stream specified.
     * 
     * @param firmwareFileStream
     * @param listener
     * @throws IOException
     */
    public void updateFirmware(final InputStream firmwareFileStream, final BatelliFirmwareUpdateListener listener) throws IOException {
        // Stored before the stream is read. If reading throws IOException, this listener has still
        // replaced the previous one even though the native update never starts.
        this.firmwareUpdateListener = listener;
        // The whole firmware image is read into memory before the native call. The stream is not
        // closed here and stays owned by the caller.
        updateFirmwareNative(getBytesFromInputStream(firmwareFileStream));
    }

    /**
     * Checks to see if the firmware needs to be updated and, if so, if the specified firmware
     * version should replace the current firmware.
     * 
     * @param firmwareVersion
     * @return true if the firmware should be updated to the specified version
     */
    public boolean shouldUpdateToFirmwareWithVersion(final String firmwareVersion) {
    	// The comparison is done entirely in native code. Nothing in Java parses the version
    	// string.
    	return shouldUpdateToFirmwareWithVersionNative(firmwareVersion);
    }

    /**
     * Reboots the Batelli.
     */
    public void rebootBatelli() {
    	// This method always passes false for the native flag.
    	rebootBatelliNative(false);
    }

    /**
     * Converts an InputStream to an array of bytes.
     * 
     * @param inputStream
     * @return the array of bytes
     * @throws IOException
     */
    private byte[] getBytesFromInputStream(final InputStream inputStream) throws IOException {
        // Reads until end of stream, with no size limit. An empty stream gives a zero-length
        // array.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // Reads 16 KiB at a time. read may return fewer bytes, and only nRead bytes are copied, so
        // short reads do not corrupt the result.
        final byte[] data = new byte[16384];

        // Only -1 ends the loop. A read that returns 0 just repeats.
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();
        // toByteArray returns a new array sized exactly to the bytes written.
        return buffer.toByteArray();
    }
    
    /**
     * Gets information about the Batelli device.
     */
    public void getDeviceInfo() {
        // The result is not returned here. It arrives through onDeviceInfo, which fills
        // batelliDeviceInfo before notifying the handler.
        getDeviceInfoNative();
    }
    
    /**
     * Gets the device time on the Batelli.
     */
    public void getDeviceTime() {
    	// The result arrives later through onDeviceTime and lands in the Date returned by
    	// getBatelliLastSetTime.
    	getDeviceTimeNative();
    }
    
    /**
     * Sets the device time on the Batelli.
     * 
     * @param deviceTime
     */
    public void setDeviceTime(final Date deviceTime) {
    	// Same conversion as in connectWithUserConfigurationAndTime. For 12:00 UTC at UTC-5 the
    	// offset is 300, so 18000 seconds are subtracted and the device receives 07:00 local.
    	long deviceTimeInSeconds = (deviceTime.getTime() / 1000);
    	int offset = deviceTime.getTimezoneOffset();
    	deviceTimeInSeconds -= offset*60;
    	
    	setDeviceTimeNative(deviceTimeInSeconds);
    }

    /**
     * Sends a test command to the Batelli device, which will simulate a button press.
     * 
     * @param testCommand
     */
    public void sendTestCommand(testCommand testCommand) {
    	// Stays 0 only if no case matches. A null testCommand throws NullPointerException at the
    	// switch instead.
    	long testCommandValue = 0L;
    	// The native side receives the character code of the digit, not the digit itself: '1' is
    	// 49, '2' is 50, '3' is 51, '4' is 52 and '7' is 55.
    	switch(testCommand){
    	case up: 
    		testCommandValue = (int)'3';
    		break;
    	case down: 
    		testCommandValue = (int)'4'; 
    		break;
    	case shortPress: 
    		testCommandValue = (int)'1'; 
    		break;
    	case longPress: 
    		testCommandValue = (int)'2'; 
    		break;					
    	case powerOff: 
    		testCommandValue = (int)'7'; 	
    		break;
    	default:
    		break;
    	}
    	sendTestCommandNative(testCommandValue);
    }
    
    /**
     * Sends a test command to unlock to the Batelli device.
     */
    public void sendTestCommandUnlockCode() {
    	sendTestCommandUnlockCodeNative();
    }    

    /**
     * Uploads the specified workout to the Batelli, without the US date format.
     * 
     * @param workout
     */
    public void uploadWorkout(final BatelliWorkout workout) {
    	// false selects the non-US date format in the native upload. uploadWorkoutWithUSDates
    	// passes true to the same native method.
    	uploadWorkoutNative(workout, false);
    }

    /**
     * Uploads the specified workout to the Batelli, using the US date format.
     * 
     * @param workout
     */
    public void uploadWorkoutWithUSDates(final BatelliWorkout workout) {
    	uploadWorkoutNative(workout, true);
    }

    /**
     * Writes the specified user configuration to the Batelli.
     * 
     * @param User
     */
    public void writeUserConfiguration(final BatelliUserConfiguration User) {
    	// The configuration object is forwarded as is. The outcome is reported through
    	// onUpdateUserProfile.
    	writeUserConfigurationNative(User);
    }

    /**
     * Downloads all session data.
     */
    public void downloadAllSession() {
    	// The sessions are not returned here. They arrive through onFinishAllSessionDownload, with
    	// progress through onUpdateSyncProgress.
    	downloadAllSessionNative();
    }

    /**
     * Deletes all session data.
     */
    public void deleteAllSession() {
    	// Completion arrives through didFinishAllSessionDelete.
    	deleteAllSessionNative();
    }
    
    /**
	 * Cancels all pending connection requests and clears all cached data.
	 */
    public void reset() {
    	// Also called by the constructor, so every controller starts from a native reset.
    	// Java-side fields and listeners are left untouched.
    	resetNative();
    }    


    /**
	 * Mock Batelli initialization for testing.
	 */
    public void mockInit() {
    	mockInitNative();
    }

    /**
	 * Mock Batelli release for testing.
	 */
    public void mockRelease() {
    	mockReleaseNative();
    }    

    /**
	 * Mock Batelli set configuration for testing.
	 * 
	 * @param MockConfiguration
	 */
    public void mockSetConfiguration(final BatelliMockConfiguration MockConfiguration) {
    	// The mock configuration is handed over by reference. Its arrays are not copied here.
    	mockSetConfigurationNative(MockConfiguration);
    }

    /**
	 * Mock Batelli timer for testing.
	 * 
	 * @param elapsedTimeSinceStart
	 */
    public void mockTimer(final long elapsedTimeSinceStart) {
    	mockTimerNative(elapsedTimeSinceStart);
    }

    /**
	 * Gets the updated characteristic values.
	 * 
	 * @param value
	 * @param characteristicUUID
	 */
    public void didUpdateCharacteristics(byte[] value, String characteristicUUID) {
    	// Incoming characteristic data goes to native code unchanged. This class does not inspect
    	// it.
    	didUpdateCharacteristicsNative(value, characteristicUUID);
    }

    /**
	 * Gets the written characteristic values.
	 * 
	 * @param value
	 * @param characteristicUUID
	 */
    public void didWriteCharacteristics(byte[] value, String characteristicUUID) {
    	didWriteCharacteristicsNative(value, characteristicUUID);
    }
    
    /**
     * Writes the specified characteristics to the Batelli.
     */
	private void writeCharacteristics(String characteristicsUUID, byte[] data){
		// Throws NullPointerException if no communication listener has been set.
		btleCommunicatonListener.writeCharacteristics(characteristicsUUID, data);
	}

	/**
     * Writes the specified characteristics to the Batelli, without expecting a response.
     */
	private void writeCharacteristicsWithoutResponse(String characteristicsUUID, byte[] data){
		// Same listener requirement as writeCharacteristics. Only the listener method differs.
		btleCommunicatonListener.writeCharacteristicsWithoutResponse(characteristicsUUID, data);
	}

	/**
	 * Reads the value from the specified characteristic.
	 * 
	 * @param characteristicsUUID
	 */
	private void readValueFromCharacteristic(String characteristicsUUID) {
		btleCommunicatonListener.readValueFromCharacteristic(characteristicsUUID);
	}

	/**
	 * Handles the callback with the device status.
	 * 
	 * @param deviceState
	 * @param deviceSubState
	 */
	private void onDeviceStatus(int deviceState, int deviceSubState) {
		// Only logs. The status is not forwarded to the response handler.
		System.out.println("onDeviceStatus state: " + deviceState + " subState: " + deviceSubState);		
	}

	/**
	 * Handles the callback with the device information.
	 * 
	 * @param success
	 * @param manufacturerName
	 * @param modelNumber
	 * @param serialNumber
	 * @param hardwareRevision
	 * @param firmwareRevision
	 * @param softwareRevision
	 */
	private void onDeviceInfo(boolean success, String manufacturerName, String modelNumber, String serialNumber, String hardwareRevision, String firmwareRevision, String softwareRevision) {
		// Logged before the success flag is considered.
		System.out.println("onDeviceInfo: " + manufacturerName + ", " + modelNumber + ", " + serialNumber + ", " + hardwareRevision + ", " + firmwareRevision + ", " + softwareRevision);
		
		// Stored even when success is false, and before the handler runs, so the handler can
		// already read the new values through getBatelliDeviceInfo.
		batelliDeviceInfo.setValues(manufacturerName, modelNumber, serialNumber, hardwareRevision, firmwareRevision, softwareRevision); 
		
		batelliResponseHandler.onDeviceInfo(success);
	}

	/**
	 * Handles the callback with the device time.
	 * 
	 * @param success
	 * @param deviceTime
	 */
	private void onDeviceTime(boolean success, long deviceTime) {
		// The step below reverses the conversion in setDeviceTime by adding the offset back. With
		// offset 300 (UTC-5), 25200 device seconds (07:00 local) become 25200000 + 18000000 ms,
		// which is 12:00 UTC. The offset used is the one at the device time, not the previous Date's.
		System.out.println("onDeviceTime: " + deviceTime);
		
		// Convert long from batelli to java
		batelliLastTime.setTime(deviceTime*1000);
		batelliLastTime.setTime(deviceTime*1000 + (batelliLastTime.getTimezoneOffset()*60000));
		
		// The Date has already been overwritten when the handler runs, even when success is false.
		batelliResponseHandler.onDeviceTime(success);
	}

	/**
	 * Handles the callback indicating that the Batelli was successfully updated with the user's profile information.
	 * 
	 * @param success
	 */
	private void onUpdateUserProfile(boolean success) {
		System.out.println("onUpdateUserProfile");
		batelliResponseHandler.onUpdateUserProfile(success);
	}


	/**
	 * Handles the callback with the sensor readings.
	 * 
	 * @param SensorReading
	 */
	public void didUpdateSensorReading(BatelliSensorReadings SensorReading) {
		// Public, unlike most handlers. The handler must be set, or this throws
		// NullPointerException.
		batelliResponseHandler.didUpdateSensorReading(SensorReading);
	}

	/**
	 * Handles the callback when an event notification has been received.
	 * 
	 * @param eventNotification
	 */
	public void didGetEventNotification(int eventNotification) {
		// The notification code is passed through without interpretation.
		batelliResponseHandler.didGetEventNotification(eventNotification);
	}

	/**
	 * Handles the callback indicating that the workout was successfully uploaded to the Batelli.
	 * 
	 * @param success
	 */
	private void onUploadWorkout(boolean success) {
		System.out.println("onUploadWorkout");
		batelliResponseHandler.onUploadWorkout(success);
	}

	/**
	 * Handles the callback indicating that the synchronize successfully completed.
	 * 
	 * @param SessionRecordArray
	 */
	private void onFinishAllSessionDownload(BatelliSession[] SessionRecordArray) {
		System.out.println("onFinishAllSessionDownload");
		// The session array is passed to the handler unchanged.
		batelliResponseHandler.didFinishAllSessionDownload(SessionRecordArray);
	}

	/**
	 * Handles the callback indicating that the session has successfully been deleted.
	 * 
	 * @param success
	 */
	private void didFinishAllSessionDelete(boolean success) {
		batelliResponseHandler.didFinishAllSessionDelete(success);
	}

	/**
	 * Handles the callback updating the progress of synchronization.
	 * 
	 * @param progressPercentage
	 */
	private void onUpdateSyncProgress(float progressPercentage) {
		System.out.println("onUpdateSyncProgress");
		// The percentage is forwarded as received. No range is enforced here.
		batelliResponseHandler.didUpdateSyncProgress(progressPercentage);
	}
    
	
    /**
     * Handles the callback when attempting to pair with a Batelli for the specified user.
     * 
     * @param success
     */
	private void onPairFinished(boolean success) {
		System.out.println("onPairFinished");
		batelliResponseHandler.onPairFinished(success);
	}


	/**
     * Handles the callback when the firmware update is successfully finished.
     * 
     * @param success
     */
	private void onFirmwareUpdateFinish(boolean success) {
		System.out.println("onFirmwareUpdateFinish");
		// Throws NullPointerException if updateFirmware has never been called, since only that
		// method sets this listener.
		firmwareUpdateListener.onFirmwareUpdateFinish(success);
	}

	/**
     * Handles the callback when the firmware update progress has been updated.
     * 
     * @param progressPercentage
     */
	private void onFirmwareUpdateProgress(float progressPercentage) {
		System.out.println("onFirmwareUpdateProgress");
		// Same listener requirement as onFirmwareUpdateFinish.
		firmwareUpdateListener.onFirmwareUpdateProgress(progressPercentage);
	}
    
    
	/**
	 * Sets C3F Batelli into dual mode.
	 */
    public void startDualMode() {
    	// Dual-mode state lives only in native code. None of the dual-mode methods below keep
    	// state in Java.
    	startDualModeNative();
    }

    
	/**
	 * Sets C3F Batelli into dual mode in assessment scene. Forces Batelli into dual scene mode.
	 */
    public void startDualModeAssessment() {
    	startDualModeAssessmentNative();
    }
    
    
	/**
	 * Sets C3F Batelli into dual mode in coach workout scene. Forces Batelli into dual scene mode.
	 */
    public void startDualModeForCoachedWorkout() {
    	startDualModeForCoachedWorkoutNative();
    }
    
    
	/**
	 * Sets C3F Batelli into dual mode in strength and flex scene. Forces Batelli into dual scene mode.
	 */
    public void startDualModeForStrengthAndFlexWorkout() {
    	startDualModeForStrengthAndFlexWorkoutNative();
    }  
    
	/**
	 * Tells C3F Batelli to start the workout.
	 */
    public void dualModeStartWorkout() {
    	dualModeStartWorkoutNative();
    }
    
	/**
	 * Ends dual mode.
	 */
    public void endDualMode() {
    	endDualModeNative();
    }

	/**
	 * C3F Batelli notifies coaching logic that it is ready to start workout.
	 */
    public void dualModeReady() {
    	dualModeReadyNative();
    }
    
	/**
	 * Stops the dual mode workout.
	 */
    public void dualModeStopWorkout() {
    	dualModeStopWorkoutNative();
    }
    
	/**
	 * Pauses the dual mode workout.
	 */
    public void dualModePauseWorkout() {
    	dualModePauseWorkoutNative();
    }    
    
	/**
	 * Resumes the dual mode workout.
	 */
    public void dualModeResumeWorkout() {
    	dualModeResumeWorkoutNative();
    }       
    
	/**
     * A Batelli scene showing your time on segment advancing is displayed. This is typically the 1st scene to be displayed when starting a workout.
     * The display is as follows:
     * 
     * MORPHO: Initially the watch is empty. The circle progressively advances and then displays initialIcon once the circle is complete.
     * Then another circle is displayed where the time on segment gets progressively shown & the target is progressively shown
     * 
     * MONOCHROME: A countdown animation is displayed (4, 3, 2, GO) then the time on segment + target are displayed.  
     * 
     * C3F: When starting, the red walk icon is flashed together with a short beep. Time on segment with Target.
     * 
     * initialIcon is the icon displayed when starting workout - different between walk & run. 
     */
    public void dualModeSceneAWZoneUp(BatelliDualModeSceneZoneColor color) {
    	// color must not be null. Only its getValue integer is sent.
    	dualModeSceneAWZoneUpNative(color.getValue());
    }
    
	
	/**	 
	 * A Batelli scene showing your time on segment advancing is displayed (same scene as dualModeSceneAWZoneUp) but this time it also plays a motor vibration sound.
     * This will be displayed for example when starting a workout segment. 
     * 
     * MORPHO: The watch circle shows the time on segment progressing (same as dualModeSceneAWZoneUp), but with a vibration effect.
     * 
     * MONOCHROME: The time on segment is displayed (same as dualModeSceneAWZoneUp), together with a vibration noise.  
     * 
     * C3F: The watch displays the time on segment & the target is displayed with a vibration noise and flash short vibration
     * 
	 */
    public void dualModeSceneAWZoneUpVibra(BatelliDualModeSceneZoneColor color) {
    	dualModeSceneAWZoneUpVibraNative(color.getValue());
    }	
 
    
	/**	 
     * A Batelli scene showing your time slipping on segment is displayed. This will be used for example when you allow yourself go over the target time. This is not shown for time slippage though.
     * 
     * MORPHO: The Batelli circle progressively shows that time is being used-up (i.e. decreasing).  
     * 
     * MONOCHROME: A digital countdown is shown + changed BKG colour & an optional audio signal
     * 
     * C3F: Very similar to the morpho, but perhaps with a different colour.
     * 
	 */
    public void dualModeSceneAWZoneDown(BatelliDualModeSceneZoneColor color) {
    	dualModeSceneAWZoneDownNative(color.getValue());
    }  	 

    /**
     * A Batelli scene showing the zone with the time spent in it and the zone percentage.
     * 
     * @param color
     * @param timeInZone
     * @param zonePercentage
     */
    public void dualModeSceneAWZone(BatelliDualModeSceneZoneColor color, int timeInZone, int zonePercentage) {
    	// timeInZone and zonePercentage are passed unchanged. No range check is done here.
    	dualModeSceneAWZoneNative(color.getValue(), timeInZone, zonePercentage);
    }
    
    
	/**	 
    * This is a highly-customizable method which is used for most scenarios for example: Your workout zone has changed or Your workout is paused.  
    * The following parameters can be set:
    * <ul>
    * <li>Duration/flags which specify if the audio needs to be played.</li> 
    * <li>The icon to be shown at the beginning, this is the icon that is flashed. Different icons are shown for when paused, for unlocking, for locking, for starting, etc. </li>
    * <li>The icon to be shown at the end, once the animation state is completed. This is typically decided on the previous zone.</li> 
    * <li>The different fonts to use etc.</li> 
    * </ul>  
    * The following scenarios should be generated when using the method:
    * 
    * A simple text label to be shown for certain durations which will be shown in a single color: If no duration is defined then all fields are to be hidden except the specified label to be shown for the required duration.  
    * 
    * A Batelli scene to switching to walk, jog, or run is shown with animations on the watch instead of the single color. This will be displayed when moving to the respective zones.
    * This animation is important because it tells the user they're in the correct zone, just by using peripheral vision. The animation is basically a flash of the walk/jog/run icon of the new zone.
    * Note that the initialIcon and the finalIcon are the generic ones when not paused. They're the ones to be sent as in the current version.
    * A typical sequence looks like in the morpho and C3F the sequence is like follows:
    * 1) The respective initialIcon image is shown for some time together with an optional audio sequence
    * 2) The respective finalIcon image is shown for some time
    * 3) An icon Animation is then shown. For walk this is a 'mexican wave' animation, jog is 'ripples' and run is simply a static frame.
    * 
    * The coach has instructed you to execute a strength exercise. This is shown when metrics are removed completely.
    * 
    * Various event notification type messages can be shown such as “Unlocked”, or ”Paused”. Some have zone colors, some are white.  
    * 
    * Displaying Battery full when full.
    * 
 	* @param color the zone color
 	* @param durationInSeconds the duration in seconds
 	*/
     public void dualModeSceneZoneChangeUp(BatelliDualModeSceneZoneColor color, int durationInSeconds) {
     	// durationInSeconds is forwarded without validation. The native side decides how 0 or
     	// negative values behave.
     	dualModeSceneZoneChangeUpNative(color.getValue(), durationInSeconds);
     }   	 
   
    
	/**	 
      * A Batelli scene to handle the case when your time is dwindling.
      * 
      * MORPHO:. Animates a specified icon. For example, walk icon and mexican wave icon animation or standard run with ripples animation.
      * 
      * MONOCHROME: Displays a countdown animation (e.g. 4, 3, 2, GO) or a steady red icon (e.g. same as dualModeSceneZoneChangeUp but in red) using a brown constant null background for example in case of: incorrect zone, battery low, etc.
 	*/     
    public void dualModeSceneZoneChangeDown(BatelliDualModeSceneZoneColor color, int durationInSeconds) {
    	dualModeSceneZoneChangeDownNative(color.getValue(), durationInSeconds);
    }  
    
	/**
      * This would be a safe fallback for most scenarios. Plays the same animation as in the dualModeSceneZoneChangeUp but in green/orange/red.
      */    
    public void dualModeSceneZoneChangeKeepUp(BatelliDualModeSceneZoneColor color, int durationInSeconds) {
    	dualModeSceneZoneChangeKeepUpNative(color.getValue(), durationInSeconds);
    }    

    
	/**	 
     * A Batelli scene showing that the lap-time has been set. This is shown typically when the user has pressed the lap button.
     * 
     * MORPHO: The same flowing morpho circle is displayed.
     * 
     * MONOCHROME: The title LAP in the top section, followed by the lap-time (optionally the running total time as well) in the bottom
     * 
 	*/    
    public void dualModeSceneSplitTime(int numberOfSplits, int time1, int time2) {
    	// All three values go to native code unchanged.
    	dualModeSceneSplitTimeNative(numberOfSplits, time1, time2);
    }
    
	/**	 
    * A Batelli scene showing that the lap-distance has been set. This is shown typically when the user has pressed the lap button in distance mode.
    * 
    * MORPHO: The same flowing morpho circle is displayed.  
    * 
    * MONOCHROME: The title LAP DISTANCE is displayed in the top section, followed by the lap-time (optionally the running total  time as well) in the bottom
    * 
 	*/    
    public void dualModeSceneSplitDistance(int numberOfSplits, int distance1, int distance2) {
    	// Same argument order as dualModeSceneSplitTime, with distances in place of times.
    	dualModeSceneSplitDistanceNative(numberOfSplits, distance1, distance2);
    }    	
    
    
	/**	 
     * A Batelli scene showing the autolap time. This is shown when an auto lap has been reached in standard mode. 
     * 
     * MORPHO: The same flowing morpho circle is displayed.
     * 
     * MONOCHROME: "LAP" is displayed + lap number. Right underneath, the autolap time and the total time (recoverytime-stats) are displayed.
     * 
     * C3F: Same as morpho.
     * 
     */    
    public void dualModeSceneAutoLapTime(int numberOfSplits, int time1, int time2) {
    	dualModeSceneAutoLapTimeNative(numberOfSplits, time1, time2);
    }    
    
    
	/**	 
     * A Batelli scene showing the autolap distance. This is shown when an auto lap has been reached in standard mode. 
     * 
     * MORPHO: The same flowing morpho circle is displayed. 
     * 
     * MONOCHROME: "AUTOLAP" is displayed + lap number. Right underneath, the autolap time and the total time (recoverydistance-stats) are displayed.
     * 
     * C3F: Same as morpho.
     * 
     */    
    public void dualModeSceneAutoLapDistance(int numberOfSplits, int distance1, int distance2) {
    	dualModeSceneAutoLapDistanceNative(numberOfSplits, distance1, distance2);
    }    
    
    
	/**	 
     * the end countdown scene. This is shown when the workout time/distance is about to be reached.
     * 
     * MONOCHROME: 4, 3, 2, 1 which would be in the top-section of the LCD in the case of Monochrome.
     */  
    public void dualModeSceneAWEndCountdown() {
    	dualModeSceneAWEndCountdownNative();
    }  
    
    
	/**	 
     * A Batelli scene showing your pace on segment is to be increased. 
     * 
     * MORPHO: A reverse polygon icon + a reverse mexican wave to give a visual indication to walk faster.  
     *     
     * MONOCHROME: Walk icon + The pace (in current metric)  below the icon. All the text should be blinking, not the arrow though. When the actual pace comes down, the icon should yet again be animated to the relaxed state.
     * C3F: Flashed icon which pulsate in frequency to tell the user he needs to talk faster.
     * 
     */    
    public void dualModeSceneSpeedUp(BatelliDualModeSceneZoneColor color) {
    	dualModeSceneSpeedUpNative(color.getValue());
    }
    
    
	/**	 
     * A Batelli scene showing your pace on segment is to be decreased. 
     * 
     * MORPHO: A reverse polygon icon + a reverse mexican wave to give a visual indication to walk slower.
     * 
     * MONOCHROME: A up-arrow above the icon + The pace (in current metric)  below the icon. All the text should be blinking, not the arrow though. 
     * 
     * C3F:Flashed icon which pulsate in inverse frequency to tell the user he needs to walk slower.
     * 
     * 
     */    
    public void dualModeSceneSlowDown(BatelliDualModeSceneZoneColor color) {
    	dualModeSceneSlowDownNative(color.getValue());
    }
    
	/**	 
     * A Batelli scene showing your pace on segment is on target, or that you're now keeping up with the pace set by the coach. When this is shown, the user knows that the pace is hot on.
     * 
     * MORPHO: The icon, then a reverse animation of the icon (mexican wave,..).
     *  
     * MONOCHROME: The icon. The metric appears right underneath. 
     * 
     * C3F:A static green icon + text displayed when you're doing the right pace. Icon with flags shown at the right speed.
     */    
    public void dualModeSceneKeepUp(BatelliDualModeSceneZoneColor color) {
    	dualModeSceneKeepUpNative(color.getValue());
    }    
    
    /**
     * Updates instant metrics.
     * @param metrics
     */
    public void dualModeUpdateInstantMetrics(BatelliSensorReadings metrics) {
    	dualModeUpdateInstantMetricsNative(metrics);
    }
    
    /**
     * Updates summary metrics.
     * @param metrics
     */
    public void dualModeUpdateSummaryMetrics(BatelliSensorReadings metrics) {
    	dualModeUpdateSummaryMetricsNative(metrics);
    }
    
    /**
     * Returns true if in dual mode. False otherwise.
     * @return isInDualMode
     */
    public boolean isInDualMode() {
    	// Asks native code every time. Nothing here caches the answer.
    	return isInDualModeNative();
    }
    
    /**
     * Call this function when the watch loses heart rate/live heart rate.
     */
    public void dualModeDisplayHeartRateLost() {
    	dualModeDisplayHeartRateLostNative();
    }
    
    /**
     * Call this function when the watch finds heart rate/live heart rate.
     */
    public void dualModeDisplayHeartRateFound() {
    	dualModeDisplayHeartRateFoundNative();
    }
    
    
    /**
     * Writes the firmware calibration factor to Batelli.
     * @param calibrationFactor
     */
    public void writeCalibrationFactor(float calibrationFactor, BatelliWriteCalibrationFactorListener listener) {
    	// Stored before the native call so the finish callback finds it. A second call replaces
    	// the first call's listener.
    	this.writeCalibrationFactorListener = listener;
    	writeCalibrationFactorNative(calibrationFactor);
    }
    
    /**
     * Reads the firmware calibration factor from Batelli.
     */
    public void readCalibrationFactor() {
    	// The value comes back through onReadCalibrationFactorFinish to the response handler, not
    	// to the write listener.
    	readCalibrationFactorNative();
    }
    
    /**
     * Handles the callback when writing the calibration factor has finished.
     * @param success
     */
	private void onWriteCalibrationFactorFinish(boolean success) {
		// Throws NullPointerException if writeCalibrationFactor has never been called.
		writeCalibrationFactorListener.onWriteCalibrationFactorFinish(success);
	}
	
    /**
     * Handles the callback with the calibration factor.
     * @param success
     * @param calibrationFactor
     */
	private void onReadCalibrationFactorFinish(boolean success, float calibrationFactor) {
    	// Goes to the response handler, which must be set.
    	batelliResponseHandler.didReceiveCalibrationFactor(success, calibrationFactor);
	}    
	
    /**
	 * Initiates the process to pair Batelli with the app for the specified user and time.
     * @param userId
     * @param user
     * @param time
     */
	private native void connectWithUserConfigurationAndTimeNative(String userId, BatelliUserConfiguration user, long time);

    /**
	 * Initiates the process to pair Batelli with the app for the specified user.
	 * 
     * @param userId
     */
	private native void connectWithUserIdNative(String userId);

    /**
	 * Deletes all session data.
	 */
	private native void deleteAllSessionNative();	

    /**
	 * Gets the updated characteristic values.
	 * 
	 * @param value
	 * @param characteristicsUUID
	 */
	private native void didUpdateCharacteristicsNative(final byte[] value, final String characteristicsUUID);

    /**
	 * Gets the written characteristic values.
	 * 
	 * @param value
	 * @param characteristicsUUID
	 */
	private native void didWriteCharacteristicsNative(final byte[] value, final String characteristicsUUID);

	/**
     * Downloads all session data.
	 */
	private native void downloadAllSessionNative();
    /**
	 * Call this function when the watch finds heart rate/live heart rate.
	 */
	private native void dualModeDisplayHeartRateFoundNative();

    /**
	 * Call this function when the watch loses heart rate/live heart rate.
	 */
	private native void dualModeDisplayHeartRateLostNative();

    /**
	 * Pauses the dual mode workout.
	 */
	private native void dualModePauseWorkoutNative();

	/**
	 * C3F Batelli notifies coaching logic that it is ready to start workout.
	 */
	private native void dualModeReadyNative();
    /**
	 * Resumes the dual mode workout.
	 */
	private native void dualModeResumeWorkoutNative();
	/**
     * the end countdown scene. This is shown when the workout time/distance is about to be reached.
     * MONOCHROME: 4, 3, 2, 1 which would be in the top-section of the LCD in the case of Monochrome.
     */
	private native void dualModeSceneAWEndCountdownNative();
    
    
	/**	 
     * A Batelli scene showing your time slipping on segment is displayed.
     * MORPHO: The Batelli circle progressively shows that time is being used-up (i.e. decreasing).  
     * MONOCHROME: A digital countdown is shown + changed BKG colour & an optional audio signal
     * C3F: Very similar to the morpho, but perhaps with a different colour.
 	*/     
	private native void dualModeSceneAWZoneDownNative(final int color);
   
    
	/**	 
     * A Batelli scene showing the zone with the time spent in it and the zone percentage.
 	*/
	private native void dualModeSceneAWZoneNative(final int color, final int timeInZone, final int zonePercentage);
   
    
	/**	 
     * A Batelli scene showing your time on segment advancing is displayed. This is typically the 1st scene to be displayed when starting a workout.
     * The display is as follows:
     * MORPHO: Initially the watch is empty. The circle progressively advances and then displays initialIcon once the circle is complete.
     * Then another circle is displayed where the time on segment gets progressively shown & the target is progressively shown
     * MONOCHROME: A countdown animation is displayed (4, 3, 2, GO) then the time on segment + target are displayed.  
     * C3F: When starting, the red walk icon is flashed together with a short beep. Time on segment with Target.
     * initialIcon is the icon displayed when starting workout - different between walk & run. 
     */
	private native void dualModeSceneAWZoneUpNative(final int color);
    
	
	/**	 
     * A Batelli scene showing your time on segment advancing is displayed (same scene as dualModeSceneAWZoneUp) but this time it also plays a motor vibration sound.
     * This will be displayed for example when starting a workout segment. 
     * MORPHO: The watch circle shows the time on segment progressing (same as dualModeSceneAWZoneUp), but with a vibration effect.
     * MONOCHROME: The time on segment is displayed (same as dualModeSceneAWZoneUp), together with a vibration noise.  
     * C3F: The watch displays the time on segment & the target is displayed with a vibration noise and flash short vibration
	 */
	private native void dualModeSceneAWZoneUpVibraNative(final int color);
    	 
    
	/**	 
     * A Batelli scene showing the autolap distance. This is shown when an auto lap has been reached in standard mode. 
     * MORPHO: The same flowing morpho circle is displayed. 
     * MONOCHROME: "AUTOLAP" is displayed + lap number. Right underneath, the autolap time and the total time (recoverydistance-stats) are displayed.
     * C3F: Same as morpho.
    */  
	private native void dualModeSceneAutoLapDistanceNative(final int numberOfSplits, final int distance1, final int distance2);    
    
	/**	 
     * A Batelli scene showing the autolap time. This is shown when an auto lap has been reached in standard mode. 
     * MORPHO: The same flowing morpho circle is displayed.
     * MONOCHROME: "LAP" is displayed + lap number. Right underneath, the autolap time and the total time (recoverytime-stats) are displayed.
     * C3F: Same as morpho.
     */
	private native void dualModeSceneAutoLapTimeNative(final int numberOfSplits, final int time1, final int time2);

	/**	 
     * A Batelli scene showing your pace on segment is on target, or that you're now keeping up with the pace set by the coach. When this is shown, the user knows that the pace is hot on.
     * MORPHO: The icon, then a reverse animation of the icon (mexican wave,..).
     * MONOCHROME: The icon. The metric appears right underneath. 
     * C3F:A static green icon + text displayed when you're doing the right pace. Icon with flags shown at the right speed.
     */
	private native void dualModeSceneKeepUpNative(final int color);

	/**	 
     * A Batelli scene showing your pace on segment is to be increased. 
     * MORPHO: A reverse polygon icon + a reverse mexican wave to give a visual indication to walk faster.  
     * MONOCHROME: Walk icon + The pace (in current metric)  below the icon. All the text should be blinking, not the arrow though. When the actual pace comes down, the icon should yet again be animated to the relaxed state.
     * C3F: Flashed icon which pulsate in frequency to tell the user he needs to talk faster.
     */
	private native void dualModeSceneSpeedUpNative(final int color);

	/**	 
     * A Batelli scene showing your pace on segment is to be decreased. 
     * MORPHO: A reverse polygon icon + a reverse mexican wave to give a visual indication to walk slower.
     * MONOCHROME: A up-arrow above the icon + The pace (in current metric)  below the icon. All the text should be blinking, not the arrow though. 
     * C3F:Flashed icon which pulsate in inverse frequency to tell the user he needs to walk slower.
     */
	private native void dualModeSceneSlowDownNative(final int color);

	/**	 
     * A Batelli scene showing that the lap-distance has been set. This is shown typically when the user has pressed the lap button in distance mode.
     * MORPHO: The same flowing morpho circle is displayed.
     * MONOCHROME: The title LAP DISTANCE is displayed in the top section, followed by the lap-time (optionally the running total  time as well) in the bottom
 	*/    
	private native void dualModeSceneSplitDistanceNative(final int numberOfSplits, final int distance1, final int distance2);

	/**	 
     * A Batelli scene showing that the lap-time has been set. This is shown typically when the user has pressed the lap button.
     * MORPHO: The same flowing morpho circle is displayed.
     * MONOCHROME: The title LAP in the top section, followed by the lap-time (optionally the running total time as well) in the bottom
    */    
	private native void dualModeSceneSplitTimeNative(final int numberOfSplits, final int time1, final int time2);

	/**	 
      * A Batelli scene to handle the case when your time is dwindling.
      * MORPHO:. Animates a specified icon. For example, walk icon and mexican wave icon animation or standard run with ripples animation.
      * MONOCHROME: Displays a countdown animation (e.g. 4, 3, 2, GO) or a steady red icon (e.g. same as dualModeSceneZoneChangeUp but in red) using a brown constant null background for example in case of: incorrect zone, battery low, etc.
 	*/
	private native void dualModeSceneZoneChangeDownNative(final int color, final int time);

	/**
     * This would be a safe fallback for most scenarios. Plays the same animation as in the dualModeSceneZoneChangeUp but in green/orange/red.
     */
	private native void dualModeSceneZoneChangeKeepUpNative(final int color, final int time);

	/**	 
    * This is a highly-customizable method which is used for most scenarios for example: Your workout zone has changed or Your workout is paused.  
    * The following parameters can be set:
    * <ul>
    * <li>Duration/flags which specify if the audio needs to be played.</li> 
    * <li>The icon to be shown at the beginning, this is the icon that is flashed. Different icons are shown for when paused, for unlocking, for locking, for starting, etc. </li>
    * <li>The icon to be shown at the end, once the animation state is completed. This is typically decided on the previous zone.</li> 
    * <li>The different fonts to use etc.</li> 
    * </ul>  
    * The following scenarios should be generated when using the method:
    * 
    * A simple text label to be shown for certain durations which will be shown in a single color: If no duration is defined then all fields are to be hidden except the specified label to be shown for the required duration.  
    * 
    * A Batelli scene to switching to walk, jog, or run is shown with animations on the watch instead of the single color. This will be displayed when moving to the respective zones.
    * This animation is important because it tells the user they're in the correct zone, just by using peripheral vision. The animation is basically a flash of the walk/jog/run icon of the new zone.
    * Note that the initialIcon and the finalIcon are the generic ones when not paused. They're the ones to be sent as in the current version.
    * A typical sequence looks like in the morpho and C3F the sequence is like follows:
    * 1) The respective initialIcon image is shown for some time together with an optional audio sequence
    * 2) The respective finalIcon image is shown for some time
    * 3) An icon Animation is then shown. For walk this is a 'mexican wave' animation, jog is 'ripples' and run is simply a static frame.
    * 
    * The coach has instructed you to execute a strength exercise. This is shown when metrics are removed completely.
    * 
    * Various event notification type messages can be shown such as “Unlocked”, or ”Paused”. Some have zone colors, some are white.  
    * 
    * Displaying Battery full when full.
    * 
 	* @param color the zone color value
 	* @param durationInSeconds the duration in seconds
 	*/
	private native void dualModeSceneZoneChangeUpNative(final int color, final int durationInSeconds);

	/**
     * Tells C3F Batelli to start the workout.
     */
	private native void dualModeStartWorkoutNative();

	/**
     * Stops the dual mode workout.
     */
	private native void dualModeStopWorkoutNative();

	/**
     * Updates instant metrics.
     * @param metrics
     */
	private native void dualModeUpdateInstantMetricsNative(final BatelliSensorReadings metrics);

	/**
     * Updates summary metrics.
     * @param metrics
     */
	private native void dualModeUpdateSummaryMetricsNative(final BatelliSensorReadings metrics);

	/**
	 * Ends dual mode.
	 */
	private native void endDualModeNative();
	

    /**
     * Informs Batelli that synchronization should end.
     */
	private native void endSyncNative();

    /**
     * Gets an array of characteristics requiring notification.
     */
    private native String[] getCharacteristicsForNotificationNative();

	/**
	 * Gets information about the Batelli device.
	 */
	private native void getDeviceInfoNative();

	/**
	 * Gets the device time on the Batelli.
	 */
	private native void getDeviceTimeNative();
    
    /**
     * Gets an array of characteristics required for establishing connection.
     */
    private native String[] getRequiredCharacteristicsNative();
    
    /**
     * Returns true if in dual mode. False otherwise.
     * @return isInDualMode
     */
    private native boolean isInDualModeNative();
    /**
	 * Mock Batelli initialization for testing.
	 */
	private native void mockInitNative();

    /**
	 * Mock Batelli release for testing.
	 */
	private native void mockReleaseNative();

    /**
	 * Mock Batelli set configuration for testing.
	 * 
	 * @param mockConfiguration
	 */
	private native void mockSetConfigurationNative(final BatelliMockConfiguration mockConfiguration);

	/**
	 * Mock Batelli timer for testing.
	 * 
	 * @param elapsedTimeSinceStart
	 */
	private native void mockTimerNative(final long elapsedTimeSinceStart);                                                                                   

    /**
     * Reads the firmware calibration factor from Batelli.
     */
    private native void readCalibrationFactorNative();
    

    /**
     * Reboots the Batelli.
     */
	private native void rebootBatelliNative(boolean reboot);    
	
    /**
	 * Cancels all pending connection requests and clears all cached data.
	 */
	private native void resetNative();


    /**
     * Sends a test command to the Batelli device, which will simulate a button press.
     * 
     * @param command
     */
    private native void sendTestCommandNative(long command);
    
    /**
     * Sends a test command to unlock to the Batelli device.
     */
    private native void sendTestCommandUnlockCodeNative();    

	/**
	 * Sets the device time on the Batelli.
	 * 
	 * @param deviceTimeInSeconds
	 */
	private native void setDeviceTimeNative(long deviceTimeInSeconds);

	/**
     * Checks to see if the firmware needs to be updated and, if so, if the specified firmware
     * version should replace the current firmware.
     * 
     * @param firmwareVersion
	 * @return true if the firmware should be updated to the specified version
     */
	private native boolean shouldUpdateToFirmwareWithVersionNative(String firmwareVersion);
    
	/**
	 * Sets C3F Batelli into dual mode in assessment scene. Forces Batelli into dual scene mode.
	 */
	private native void startDualModeAssessmentNative();
	
	/**
	 * Sets C3F Batelli into dual mode in coach workout scene. Forces Batelli into dual scene mode.
	 */
	private native void startDualModeForCoachedWorkoutNative();
	
	/**
	 * Sets C3F Batelli into dual mode in strength and flex scene. Forces Batelli into dual scene mode.
	 */
	private native void startDualModeForStrengthAndFlexWorkoutNative();

    /**
	 * Sets C3F Batelli into dual mode.
	 */
	private native void startDualModeNative();

    /**
     * Informs Batelli that synchronization should start.
     */
	private native void startSyncNative();

    /**
     * Updates the firmware with the specified firmware bytes.
     * 
     * @param firmware
     */
	private native void updateFirmwareNative(byte[] firmware);


    /**
     * Uploads the specified workout to the Batelli.
     * 
     * @param workout
     * @param formatInUSDate
     */
	private native void uploadWorkoutNative(final BatelliWorkout workout, final boolean formatInUSDate);


    /**
     * Writes the firmware calibration factor to Batelli.
     * @param calibrationFactor
     */
    private native void writeCalibrationFactorNative(float calibrationFactor);

	/**
     * Writes the specified user configuration to the Batelli.
     * 
     * @param user
     */
	private native void writeUserConfigurationNative(final BatelliUserConfiguration user);


}
