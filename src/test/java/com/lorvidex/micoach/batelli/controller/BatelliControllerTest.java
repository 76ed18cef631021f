/*
 * Exercises BatelliController through its public calls, with a Recorder registered as every
 * listener, so each callback becomes a string in answers and each test compares that sequence.
 * Most tests first give the controller a BatelliMockConfiguration holding device info, sessions or
 * a passcode. The answers then arrive before each call returns, which lets the assertions follow
 * the calls directly. Data written without response is collected apart in dataWritten, and
 * downloaded sessions are kept in sessions for inspection.
 */
package com.lorvidex.micoach.batelli.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorvidex.micoach.sensors.WatchRadio.reading;
import static com.lorvidex.micoach.sensors.WatchRadio.session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import com.lorvidex.micoach.batelli.BatelliDataProvider;

/**
 * Each group of the watch controller's public API, run on the native stand-in.
 */
public class BatelliControllerTest {

    /**
     * Every callback in order as "name:values", filled by all Recorder methods; JUnit makes a
     * fresh test instance per test method, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Only writeCharacteristicsWithoutResponse fills this, which keeps bulk data such as the
     * firmware image out of answers.
     */
    private final ByteArrayOutputStream dataWritten = new ByteArrayOutputStream();
    private final Recorder recorder = new Recorder();
    /**
     * Set by didFinishAllSessionDownload; null until a download finishes.
     */
    private BatelliSession[] sessions;
    private BatelliController controller;

    @Before
    public void setUp() {
        // A new controller for each test; the recorder is registered both as response handler and
        // as communication listener, so characteristic writes are recorded too.
        controller = new BatelliController();
        controller.setBatelliResponseHandler(recorder);
        controller.setBtleCommunicatonListener(recorder);
    }

    @Test
    public void pairingAnswersAndSetsTheWatchClock() {
        Date time = new Date(1700000000000L);
        controller.connectWithUserId("user");
        // Each connect answers onPairFinished:true, and the clock read afterwards equals the time
        // given here, so this connect sets the watch time.
        controller.connectWithUserConfigurationAndTime("user", new BatelliUserConfiguration(), time);
        controller.getDeviceTime();

        assertEquals(Arrays.asList("onPairFinished:true", "onPairFinished:true", "onDeviceTime:true"), answers);
        assertEquals(time, controller.getBatelliLastSetTime());
    }

    @Test
    public void deviceInfoComesFromTheMockConfiguration() {
        BatelliDeviceInfo info = new BatelliDeviceInfo();
        // setValues takes manufacturer, model, serial, hardware, firmware and software revision in
        // that order, as the getter list below checks.
        info.setValues("Maker", "Model", "D1091234567", "2.0", "2.1.0", "2.1.1");
        BatelliMockConfiguration configuration = new BatelliMockConfiguration();
        configuration.setDeviceInfo(info);
        controller.mockSetConfiguration(configuration);
        controller.getDeviceInfo();

        BatelliDeviceInfo read = controller.getBatelliDeviceInfo();
        assertEquals(Arrays.asList("onDeviceInfo:true"), answers);
        assertEquals(Arrays.asList("Maker", "Model", "D1091234567", "2.0", "2.1.0", "2.1.1"), Arrays.asList(
                read.getManufacturerName(), read.getModelNumber(), read.getSerialNumber(), read.getHardwareRevision(),
                read.getFirmwareRevision(), read.getSoftwareRevision()));
    }

    @Test
    public void deviceTimeComesBackOnEitherSideOfDaylightSaving() {
        TimeZone defaultZone = TimeZone.getDefault();
        // TimeZone.setDefault changes the whole JVM, so the previous default is restored in
        // finally even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            for (Date time : new Date[] {new Date(1700000000000L), new Date(1720000000000L)}) {
                // Setting and then reading the time must give back the same instant under a zone
                // with daylight saving, for each of the two instants.
                controller.setDeviceTime(time);
                controller.getDeviceTime();
                assertEquals(time, controller.getBatelliLastSetTime());
            }
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }

    @Test
    public void downloadGivesOneSessionPerMockRecordAndDeleteEmptiesTheWatch() {
        BatelliMockConfiguration configuration = new BatelliMockConfiguration();
        // Two records, the first with two readings and the second with one; the assertions show
        // that reading takes heart rate, speed, distance and stride rate in that order.
        configuration.setMockSessionRecords(new BatelliMockSessionRecord[] {
                session(reading(120, 300, 10, 80), reading(130, 310, 20, 82)), session(reading(140, 0, 0, 0))});
        controller.mockInit();
        controller.mockSetConfiguration(configuration);
        controller.downloadAllSession();

        // Progress is reported after each session as a fraction of the count, 1/2 then 2/2, before
        // the finished callback with the number of sessions.
        assertEquals(Arrays.asList("didUpdateSyncProgress:0.5", "didUpdateSyncProgress:1.0",
                "didFinishAllSessionDownload:2"), answers);
        BatelliSensorReadings[] first = sessions[0].getSensorReadings();
        assertEquals(2, first.length);
        assertEquals(Arrays.asList(130, 310, 20, 82), Arrays.asList(first[1].getHeartRate(), first[1].getSpeed(),
                first[1].getDistance(), first[1].getStrideRate()));
        assertEquals(140, sessions[1].getSensorReadings()[0].getHeartRate());

        answers.clear();
        controller.deleteAllSession();
        controller.downloadAllSession();
        // After deleting, a download still reports progress 1.0 once and then zero sessions.
        assertEquals(Arrays.asList("didFinishAllSessionDelete:true", "didUpdateSyncProgress:1.0",
                "didFinishAllSessionDownload:0"), answers);
    }

    @Test
    public void userConfigurationWorkoutsAndEndOfSyncAreAnswered() {
        controller.writeUserConfiguration(new BatelliUserConfiguration());
        // Both upload calls, with or without US dates, answer onUploadWorkout:true.
        controller.uploadWorkout(new BatelliWorkout("w1"));
        controller.uploadWorkoutWithUSDates(new BatelliWorkout("w2"));
        // An endSync before any startSync is answered false; after startSync the same call is
        // answered true.
        controller.endSync();
        controller.startSync();
        controller.endSync();

        assertEquals(Arrays.asList("onUpdateUserProfile:true", "onUploadWorkout:true", "onUploadWorkout:true",
                "onEndSyncAcknoledged:false", "onEndSyncAcknoledged:true"), answers);
    }

    @Test
    public void firmwareUpdateSendsTheBundledImageAndBringsItsVersion() throws Exception {
        BatelliDataProvider provider = new BatelliDataProvider();
        String version = provider.getBatelliFirmwareVersion();
        // Before the update the controller wants the bundled version; after it, further below, it
        // no longer does.
        assertTrue(controller.shouldUpdateToFirmwareWithVersion(version));

        try (InputStream image = provider.getBatelliFirmwareStream()) {
            // try-with-resources closes the stream once updateFirmware returns, so the update must
            // read the image within the call.
            controller.updateFirmware(image, recorder);
        }
        // The last two answers must be full progress and then success; earlier progress answers
        // aren't checked, and answers needs at least two entries.
        assertEquals("onFirmwareUpdateProgress:1.0", answers.get(answers.size() - 2));
        assertEquals("onFirmwareUpdateFinish:true", answers.get(answers.size() - 1));
        // The image bytes go out as writes without response and start with the version line
        // followed by a newline.
        assertTrue(new String(dataWritten.toByteArray(), StandardCharsets.US_ASCII).startsWith(version + "\n"));
        assertFalse(controller.shouldUpdateToFirmwareWithVersion(version));
        controller.getDeviceInfo();
        // Device info read after the update reports the flashed version as the firmware revision.
        assertEquals(version, controller.getBatelliDeviceInfo().getFirmwareRevision());
    }

    @Test
    public void calibrationFactorWrittenIsReadBack() {
        // 1.25 is exact in float, so the read-back answer prints as 1.25 without rounding noise.
        controller.writeCalibrationFactor(1.25f, recorder);
        controller.readCalibrationFactor();

        assertEquals(Arrays.asList("onWriteCalibrationFactorFinish:true", "didReceiveCalibrationFactor:true:1.25"),
                answers);
    }

    @Test
    public void dualModeIsKeptAndWatchEventsArrive() {
        // Dual mode is off until started and stays on through the workout and scene calls, which
        // produce no answers themselves.
        assertFalse(controller.isInDualMode());
        controller.startDualModeForCoachedWorkout();
        controller.dualModeStartWorkout();
        controller.dualModeSceneAWZone(BatelliDualModeSceneZoneColor.GREEN, 60, 50);
        assertTrue(controller.isInDualMode());
        for (String characteristic : controller.getCharacteristicsForNotification()) {
            // The same one-byte event 5 is sent on every notification characteristic, yet only one
            // didGetEventNotification:5 answer may appear in total.
            controller.didUpdateCharacteristics(new byte[] {5}, characteristic);
        }
        controller.endDualMode();

        assertFalse(controller.isInDualMode());
        assertEquals(Arrays.asList("didGetEventNotification:5"), answers);
    }

    @Test
    public void testCommandsGoToARequiredCharacteristic() {
        BatelliMockConfiguration configuration = new BatelliMockConfiguration();
        configuration.setPasscode(1234);
        controller.mockSetConfiguration(configuration);
        // Each test command must yield only writeCharacteristics answers; the unlock code carries
        // the configured passcode 1234 as ASCII text.
        controller.sendTestCommandUnlockCode();
        controller.sendTestCommand(BatelliController.testCommand.up);
        controller.sendTestCommand(BatelliController.testCommand.powerOff);

        List<String> required = Arrays.asList(controller.getRequiredCharacteristics());
        assertTrue(required.containsAll(Arrays.asList(controller.getCharacteristicsForNotification())));
        List<String> commands = new ArrayList<String>();
        for (String answer : answers) {
            // Split on ':' into callback, UUID and ASCII payload; the payloads here contain no
            // ':'.
            String[] parts = answer.split(":");
            assertEquals("writeCharacteristics", parts[0]);
            // The UUID must be in lowercase 8-4-4-4-12 hex form and listed among the required
            // characteristics.
            assertTrue(parts[1].matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}") && required.contains(parts[1]));
            commands.add(parts[2]);
        }
        // The unlock code comes first, then each command's payload in call order.
        assertEquals(Arrays.asList("1234", "3", "7"), commands);
    }

    /** Records every answer of the controller as "callback:values". */
    private class Recorder implements BatelliResponseHandler, BTLECommunicationListener, BatelliFirmwareUpdateListener,
            BatelliWriteCalibrationFactorListener {

        public void onEndSyncAcknoledged(boolean success) { answers.add("onEndSyncAcknoledged:" + success); }
        public void onDeviceInfo(boolean success) { answers.add("onDeviceInfo:" + success); }
        public void onDeviceTime(boolean success) { answers.add("onDeviceTime:" + success); }
        public void onUpdateUserProfile(boolean success) { answers.add("onUpdateUserProfile:" + success); }
        public void didUpdateSensorReading(BatelliSensorReadings readings) { answers.add("didUpdateSensorReading"); }
        public void didGetEventNotification(int event) { answers.add("didGetEventNotification:" + event); }
        public void onUploadWorkout(boolean success) { answers.add("onUploadWorkout:" + success); }
        public void didFinishAllSessionDelete(boolean success) { answers.add("didFinishAllSessionDelete:" + success); }
        public void didUpdateSyncProgress(float progress) { answers.add("didUpdateSyncProgress:" + progress); }
        public void onPairFinished(boolean success) { answers.add("onPairFinished:" + success); }
        public void onFirmwareUpdateFinish(boolean success) { answers.add("onFirmwareUpdateFinish:" + success); }
        public void onFirmwareUpdateProgress(float progress) { answers.add("onFirmwareUpdateProgress:" + progress); }
        public void readValueFromCharacteristic(String uuid) { answers.add("readValueFromCharacteristic:" + uuid); }

        /**
         * Keeps the array for the test to inspect and records only its length.
         */
        public void didFinishAllSessionDownload(BatelliSession[] downloaded) {
            sessions = downloaded;
            answers.add("didFinishAllSessionDownload:" + downloaded.length);
        }

        public void didReceiveCalibrationFactor(boolean success, float factor) {
            answers.add("didReceiveCalibrationFactor:" + success + ":" + factor);
        }

        public void onWriteCalibrationFactorFinish(boolean success) {
            answers.add("onWriteCalibrationFactorFinish:" + success);
        }

        /**
         * The payload is decoded as US-ASCII, so numeric command payloads compare as text.
         */
        public void writeCharacteristics(String uuid, byte[] data) {
            answers.add("writeCharacteristics:" + uuid + ":" + new String(data, StandardCharsets.US_ASCII));
        }

        /**
         * Writes without response are appended to dataWritten, never to answers.
         */
        public void writeCharacteristicsWithoutResponse(String uuid, byte[] data) {
            dataWritten.write(data, 0, data.length);
        }
    }
}
