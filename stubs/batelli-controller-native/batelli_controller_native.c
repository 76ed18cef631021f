/*
 * Stand-in for micoach-sensor-batelli-controller-native, the FIT SMART (Batelli) watch's protocol
 * library, which can't be had. It speaks no real watch protocol: it plays one watch of its own
 * (the identity below) and answers each request of
 * com.lorvidex.micoach.batelli.controller.BatelliController at once, on the calling thread,
 * through the controller's Java callbacks, from what it was given: the mock configuration, the
 * time set, the workouts uploaded, the calibration factor written and the firmware image sent.
 * pom.xml builds it into target/native/libmicoach-sensor-batelli-controller-native.so.
 *
 * Its characteristics share a base of the project's own: command (written: test commands and the
 * unlock code), event (notified: its first byte is an event code) and data (written without
 * response: firmware images, in 20-byte chunks).
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(type, name, ...) JNIEXPORT type JNICALL \
    Java_com_lorvidex_micoach_batelli_controller_BatelliController_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
#define PACKAGE "com/lorvidex/micoach/batelli/controller/"
#define STRING_BYTES_SIGNATURE "(Ljava/lang/String;[B)V"
#define COMMAND_CHARACTERISTIC "6c6f0002-7276-6964-6578-2d7761746368"
#define EVENT_CHARACTERISTIC "6c6f0003-7276-6964-6578-2d7761746368"
#define DATA_CHARACTERISTIC "6c6f0004-7276-6964-6578-2d7761746368"
#define CHUNK 20
#define FIRMWARE_REVISION 4
#define WORKOUT_SLOTS 15

/* Device information in the order of onDeviceInfo and BatelliDeviceInfo.setValues. */
static const char *const IDENTITY[6] = {"Lorvidex", "FIT SMART", "D1090000001", "1.0", "1.0.0", "1.0.0"};
static const char *const INFO_GETTERS[6] = {"getManufacturerName", "getModelNumber", "getSerialNumber",
    "getHardwareRevision", "getFirmwareRevision", "getSoftwareRevision"};
static const char *const REQUIRED[3] = {COMMAND_CHARACTERISTIC, EVENT_CHARACTERISTIC, DATA_CHARACTERISTIC};
static const char *const NOTIFIED[2] = {EVENT_CHARACTERISTIC, DATA_CHARACTERISTIC};

static struct {
    char info[6][64];
    jobject sessionRecords; /* global reference to the mock's BatelliMockSessionRecord[], or NULL */
    jlong passcode;
    jlong time;             /* local wall-clock seconds */
    jfloat calibrationFactor;
    char workouts[WORKOUT_SLOTS][64]; /* ids of the workouts uploaded, in slot order */
    int workoutCount;
    jboolean syncing;
    jboolean dualMode;
} watch;

static jmethodID method(JNIEnv *env, jobject object, const char *name, const char *signature)
{
    jclass type = (*env)->GetObjectClass(env, object);
    jmethodID id = (*env)->GetMethodID(env, type, name, signature);
    (*env)->DeleteLocalRef(env, type);
    return id;
}

static jobject getObject(JNIEnv *env, jobject object, const char *name, const char *signature)
{
    return (*env)->CallObjectMethod(env, object, method(env, object, name, signature));
}

static jshort getShort(JNIEnv *env, jobject object, const char *name)
{
    return (*env)->CallShortMethod(env, object, method(env, object, name, "()S"));
}

/* Calls back one of the controller's void methods, unless an earlier one threw. */
static void answer(JNIEnv *env, jobject thiz, const char *name, const char *signature, ...)
{
    va_list arguments;
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    va_start(arguments, signature);
    (*env)->CallVoidMethodV(env, thiz, method(env, thiz, name, signature), arguments);
    va_end(arguments);
}

/* Hands bytes to the controller's writeCharacteristics or writeCharacteristicsWithoutResponse. */
static void sendBytes(JNIEnv *env, jobject thiz, const char *name, const char *uuid, const jbyte *bytes, jsize length)
{
    jstring characteristic = (*env)->NewStringUTF(env, uuid);
    jbyteArray data = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, data, 0, length, bytes);
    answer(env, thiz, name, STRING_BYTES_SIGNATURE, characteristic, data);
    (*env)->DeleteLocalRef(env, characteristic);
    (*env)->DeleteLocalRef(env, data);
}

static jobjectArray strings(JNIEnv *env, const char *const *values, jsize count)
{
    jclass type = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, count, type, NULL);
    for (jsize i = 0; i < count; i++) {
        jstring value = (*env)->NewStringUTF(env, values[i]);
        (*env)->SetObjectArrayElement(env, array, i, value);
        (*env)->DeleteLocalRef(env, value);
    }
    return array;
}

static void copyString(JNIEnv *env, jstring value, char *target, size_t size)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(target, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Compares dotted versions by their numbers: above 0 when a is the newer. */
static int compareVersions(const char *a, const char *b)
{
    while (*a || *b) {
        char *aEnd, *bEnd;
        unsigned long x = strtoul(a, &aEnd, 10), y = strtoul(b, &bEnd, 10);
        if (x != y) {
            return x > y ? 1 : -1;
        }
        for (a = aEnd; *a && !isdigit((unsigned char) *a); a++) {
        }
        for (b = bEnd; *b && !isdigit((unsigned char) *b); b++) {
        }
    }
    return 0;
}

/* Drops the mock configuration: the watch is itself again, with no sessions. */
static void clearMock(JNIEnv *env)
{
    if (watch.sessionRecords) {
        (*env)->DeleteGlobalRef(env, watch.sessionRecords);
    }
    watch.sessionRecords = NULL;
    watch.passcode = 0;
    for (int i = 0; i < 6; i++) {
        snprintf(watch.info[i], sizeof watch.info[i], "%s", IDENTITY[i]);
    }
}

NATIVE(void, resetNative)
{
    clearMock(env);
    watch.time = 0;
    watch.calibrationFactor = 1.0f;
    watch.workoutCount = 0;
    watch.syncing = watch.dualMode = JNI_FALSE;
}

NATIVE(void, mockInitNative)
{
    clearMock(env);
}

NATIVE(void, mockReleaseNative)
{
    clearMock(env);
}

/* The stand-in's clock stands still: the device time is the one last set. */
NATIVE(void, mockTimerNative, jlong elapsedTimeSinceStart)
{
}

NATIVE(void, mockSetConfigurationNative, jobject configuration)
{
    clearMock(env);
    if (configuration == NULL) {
        return;
    }
    jobject deviceInfo = getObject(env, configuration, "getDeviceInfo", "()L" PACKAGE "BatelliDeviceInfo;");
    for (int i = 0; deviceInfo && i < 6; i++) {
        jstring value = getObject(env, deviceInfo, INFO_GETTERS[i], "()Ljava/lang/String;");
        if (value) {
            copyString(env, value, watch.info[i], sizeof watch.info[i]);
        }
    }
    jobject records = getObject(env, configuration, "getMockSessionRecords", "()[L" PACKAGE "BatelliMockSessionRecord;");
    watch.sessionRecords = records ? (*env)->NewGlobalRef(env, records) : NULL;
    watch.passcode = (*env)->CallLongMethod(env, configuration, method(env, configuration, "getPasscode", "()J"));
}

NATIVE(void, connectWithUserIdNative, jstring userId)
{
    answer(env, thiz, "onPairFinished", "(Z)V", userId != NULL);
}

NATIVE(void, connectWithUserConfigurationAndTimeNative, jstring userId, jobject user, jlong time)
{
    watch.time = time;
    answer(env, thiz, "onPairFinished", "(Z)V", userId != NULL);
}

NATIVE(void, getDeviceInfoNative)
{
    jstring values[6];
    for (int i = 0; i < 6; i++) {
        values[i] = (*env)->NewStringUTF(env, watch.info[i]);
    }
    answer(env, thiz, "onDeviceInfo", "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", JNI_TRUE,
        values[0], values[1], values[2], values[3], values[4], values[5]);
}

NATIVE(void, setDeviceTimeNative, jlong time)
{
    watch.time = time;
}

NATIVE(void, getDeviceTimeNative)
{
    answer(env, thiz, "onDeviceTime", "(ZJ)V", JNI_TRUE, watch.time);
}

NATIVE(void, rebootBatelliNative, jboolean flag)
{
    watch.syncing = watch.dualMode = JNI_FALSE;
}

/* A sync that starts here uploads the whole workout list again, from the first slot. */
NATIVE(void, startSyncNative)
{
    watch.syncing = JNI_TRUE;
    watch.workoutCount = 0;
}

/* Only a sync that was started is acknowledged. */
NATIVE(void, endSyncNative)
{
    jboolean started = watch.syncing;
    watch.syncing = JNI_FALSE;
    answer(env, thiz, "onEndSyncAcknolidged", "(Z)V", started);
}

NATIVE(void, writeUserConfigurationNative, jobject user)
{
    answer(env, thiz, "onUpdateUserProfile", "(Z)V", user != NULL);
}

/* A workout is known by its id: a new one takes the next free slot, a known one keeps its own. */
NATIVE(void, uploadWorkoutNative, jobject workout, jboolean usDates)
{
    char id[sizeof watch.workouts[0]] = "";
    jstring value = workout ? getObject(env, workout, "getWorkoutId", "()Ljava/lang/String;") : NULL;
    if (value) {
        copyString(env, value, id, sizeof id);
    }
    int slot = 0;
    while (slot < watch.workoutCount && strcmp(watch.workouts[slot], id) != 0) {
        slot++;
    }
    jboolean kept = id[0] != '\0' && slot < WORKOUT_SLOTS;
    if (kept && slot == watch.workoutCount) {
        snprintf(watch.workouts[watch.workoutCount++], sizeof id, "%s", id);
    }
    answer(env, thiz, "onUploadWorkout", "(Z)V", kept);
}

/* One BatelliSession per mock session record, with its readings; progress after each. */
NATIVE(void, downloadAllSessionNative)
{
    jsize count = watch.sessionRecords ? (*env)->GetArrayLength(env, watch.sessionRecords) : 0;
    jclass sessionType = (*env)->FindClass(env, PACKAGE "BatelliSession");
    jclass readingsType = (*env)->FindClass(env, PACKAGE "BatelliSensorReadings");
    jmethodID newSession = (*env)->GetMethodID(env, sessionType, "<init>", "()V");
    jmethodID newReadings = (*env)->GetMethodID(env, readingsType, "<init>", "()V");
    jfieldID sessionReadings = (*env)->GetFieldID(env, sessionType, "sensorReadings", "[L" PACKAGE "BatelliSensorReadings;");
    const char *const fields[4] = {"heartRate", "speed", "distance", "strideRate"};
    const char *const getters[4] = {"getHeartRate", "getSpeed", "getDistance", "getStrideRate"};
    jfieldID readingFields[4];
    for (int k = 0; k < 4; k++) {
        readingFields[k] = (*env)->GetFieldID(env, readingsType, fields[k], "I");
    }
    jobjectArray sessions = (*env)->NewObjectArray(env, count, sessionType, NULL);
    for (jsize i = 0; i < count; i++) {
        jobject record = (*env)->GetObjectArrayElement(env, watch.sessionRecords, i);
        jobjectArray mockReadings = record ? getObject(env, record, "getSensorReading", "()[L" PACKAGE "BatelliMockSensorReading;") : NULL;
        jsize readingCount = mockReadings ? (*env)->GetArrayLength(env, mockReadings) : 0;
        jobjectArray readings = (*env)->NewObjectArray(env, readingCount, readingsType, NULL);
        for (jsize j = 0; j < readingCount; j++) {
            jobject mockReading = (*env)->GetObjectArrayElement(env, mockReadings, j);
            jobject reading = (*env)->NewObject(env, readingsType, newReadings);
            for (int k = 0; mockReading && k < 4; k++) {
                (*env)->SetIntField(env, reading, readingFields[k], getShort(env, mockReading, getters[k]));
            }
            (*env)->SetObjectArrayElement(env, readings, j, reading);
            (*env)->DeleteLocalRef(env, reading);
            (*env)->DeleteLocalRef(env, mockReading);
        }
        jobject session = (*env)->NewObject(env, sessionType, newSession);
        (*env)->SetObjectField(env, session, sessionReadings, readings);
        (*env)->SetObjectArrayElement(env, sessions, i, session);
        (*env)->DeleteLocalRef(env, session);
        (*env)->DeleteLocalRef(env, readings);
        (*env)->DeleteLocalRef(env, mockReadings);
        (*env)->DeleteLocalRef(env, record);
        answer(env, thiz, "onUpdateSyncProgress", "(F)V", (jfloat) (i + 1) / count);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }
    if (count == 0) {
        answer(env, thiz, "onUpdateSyncProgress", "(F)V", 1.0f);
    }
    answer(env, thiz, "onFinishAllSessionDownload", "([L" PACKAGE "BatelliSession;)V", sessions);
}

NATIVE(void, deleteAllSessionNative)
{
    if (watch.sessionRecords) {
        (*env)->DeleteGlobalRef(env, watch.sessionRecords);
    }
    watch.sessionRecords = NULL;
    answer(env, thiz, "didFinishAllSessionDelete", "(Z)V", JNI_TRUE);
}

NATIVE(void, writeCalibrationFactorNative, jfloat calibrationFactor)
{
    watch.calibrationFactor = calibrationFactor;
    answer(env, thiz, "onWriteCalibrationFactorFinish", "(Z)V", JNI_TRUE);
}

NATIVE(void, readCalibrationFactorNative)
{
    answer(env, thiz, "onReadCalibrationFactorFinish", "(ZF)V", JNI_TRUE, watch.calibrationFactor);
}

NATIVE(jboolean, shouldUpdateToFirmwareWithVersionNative, jstring version)
{
    if (version == NULL) {
        return JNI_FALSE;
    }
    const char *chars = (*env)->GetStringUTFChars(env, version, NULL);
    jboolean newer = compareVersions(chars, watch.info[FIRMWARE_REVISION]) > 0;
    (*env)->ReleaseStringUTFChars(env, version, chars);
    return newer;
}

/* Sends the image in chunks, then takes its first line as the new firmware revision. */
NATIVE(void, updateFirmwareNative, jbyteArray image)
{
    jsize length = (*env)->GetArrayLength(env, image);
    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    for (jsize sent = 0; sent < length; sent += CHUNK) {
        jsize size = length - sent < CHUNK ? length - sent : CHUNK;
        sendBytes(env, thiz, "writeCharacteristicsWithoutResponse", DATA_CHARACTERISTIC, bytes + sent, size);
        answer(env, thiz, "onFirmwareUpdateProgress", "(F)V", (jfloat) (sent + size) / length);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
    }
    const char *end = memchr(bytes, '\n', length < 32 ? length : 32);
    jboolean valid = end != NULL && end != (const char *) bytes;
    if (valid) {
        snprintf(watch.info[FIRMWARE_REVISION], sizeof watch.info[FIRMWARE_REVISION], "%.*s", (int) (end - (const char *) bytes), (const char *) bytes);
    }
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
    answer(env, thiz, "onFirmwareUpdateFinish", "(Z)V", valid);
}

NATIVE(jobjectArray, getRequiredCharacteristicsNative)
{
    return strings(env, REQUIRED, 3);
}

NATIVE(jobjectArray, getCharacteristicsForNotificationNative)
{
    return strings(env, NOTIFIED, 2);
}

/* A notification on the event characteristic carries an event code in its first byte. */
NATIVE(void, didUpdateCharacteristicsNative, jbyteArray value, jstring uuid)
{
    const char *characteristic = (*env)->GetStringUTFChars(env, uuid, NULL);
    int event = strcmp(characteristic, EVENT_CHARACTERISTIC) == 0 && (*env)->GetArrayLength(env, value) > 0;
    (*env)->ReleaseStringUTFChars(env, uuid, characteristic);
    if (event) {
        jbyte code;
        (*env)->GetByteArrayRegion(env, value, 0, 1, &code);
        answer(env, thiz, "didGetEventNotification", "(I)V", code & 0xff);
    }
}

/* Writes need no confirmation here. */
NATIVE(void, didWriteCharacteristicsNative, jbyteArray value, jstring uuid)
{
}

/* Test commands ('1', '2', '3', '4', '7') go to the command characteristic as they are. */
NATIVE(void, sendTestCommandNative, jlong command)
{
    jbyte code = (jbyte) command;
    sendBytes(env, thiz, "writeCharacteristics", COMMAND_CHARACTERISTIC, &code, 1);
}

/* The unlock code is the watch's passcode, in digits like the test commands. */
NATIVE(void, sendTestCommandUnlockCodeNative)
{
    char code[24];
    int length = snprintf(code, sizeof code, "%lld", (long long) watch.passcode);
    sendBytes(env, thiz, "writeCharacteristics", COMMAND_CHARACTERISTIC, (const jbyte *) code, length);
}

NATIVE(void, startDualModeNative)
{
    watch.dualMode = JNI_TRUE;
}

NATIVE(void, startDualModeAssessmentNative)
{
    watch.dualMode = JNI_TRUE;
}

NATIVE(void, startDualModeForCoachedWorkoutNative)
{
    watch.dualMode = JNI_TRUE;
}

NATIVE(void, startDualModeForStrengthAndFlexWorkoutNative)
{
    watch.dualMode = JNI_TRUE;
}

NATIVE(void, endDualModeNative)
{
    watch.dualMode = JNI_FALSE;
}

NATIVE(jboolean, isInDualModeNative)
{
    return watch.dualMode;
}

/* The stand-in has no screen: the dual mode workout controls, scenes and metrics show nothing. */
NATIVE(void, dualModeReadyNative) {}
NATIVE(void, dualModeStartWorkoutNative) {}
NATIVE(void, dualModeStopWorkoutNative) {}
NATIVE(void, dualModePauseWorkoutNative) {}
NATIVE(void, dualModeResumeWorkoutNative) {}
NATIVE(void, dualModeDisplayHeartRateFoundNative) {}
NATIVE(void, dualModeDisplayHeartRateLostNative) {}
NATIVE(void, dualModeSceneAWEndCountdownNative) {}
NATIVE(void, dualModeSceneAWZoneDownNative, jint color) {}
NATIVE(void, dualModeSceneAWZoneUpNative, jint color) {}
NATIVE(void, dualModeSceneAWZoneUpVibraNative, jint color) {}
NATIVE(void, dualModeSceneKeepUpNative, jint color) {}
NATIVE(void, dualModeSceneSlowDownNative, jint color) {}
NATIVE(void, dualModeSceneSpeedUpNative, jint color) {}
NATIVE(void, dualModeSceneAWZoneNative, jint color, jint timeInZone, jint zonePercentage) {}
NATIVE(void, dualModeSceneAutoLapDistanceNative, jint splits, jint distance1, jint distance2) {}
NATIVE(void, dualModeSceneAutoLapTimeNative, jint splits, jint time1, jint time2) {}
NATIVE(void, dualModeSceneSplitDistanceNative, jint splits, jint distance1, jint distance2) {}
NATIVE(void, dualModeSceneSplitTimeNative, jint splits, jint time1, jint time2) {}
NATIVE(void, dualModeSceneZoneChangeDownNative, jint color, jint seconds) {}
NATIVE(void, dualModeSceneZoneChangeKeepUpNative, jint color, jint seconds) {}
NATIVE(void, dualModeSceneZoneChangeUpNative, jint color, jint seconds) {}
NATIVE(void, dualModeUpdateInstantMetricsNative, jobject metrics) {}
NATIVE(void, dualModeUpdateSummaryMetricsNative, jobject metrics) {}
