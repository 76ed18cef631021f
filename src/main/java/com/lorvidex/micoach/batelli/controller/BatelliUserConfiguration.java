package com.lorvidex.micoach.batelli.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Batelli user's profile object
 * 
 */
public class BatelliUserConfiguration implements Parcelable, Serializable {

    /**
     * Defaults to 0 until setUniqueUserId is called; nothing here rejects 0 or negative ids.
     */
    private long uniqueUserId;

    /**
     * Pace split mode
     */
    public static enum AutoSplitMode {
        /**
         * No Split
         */
        kAutoSplitModeNoSplit,
        /**
         * Time
         */
        kAutoSplitModeTime,
        /**
         * Distance
         */
        kAutoSplitModeDistance;
    }

    /**
     * Double metric display preference
     */
    public static enum DoubleMetricDisplayPreference {
        /**
         * Double metric display disable
         */
        kDoubleMetricDisplayPreferenceDisable,
        /**
         * Double metric display enable
         */
        kDoubleMetricDisplayPreferenceEnable;
    }

    /**
     * Coaching method preference
     */
    public static enum CoachingMethodPreference {
        /**
         * Heart rate
         */
        kCoachingMethodPreferenceHeartRate,
        /**
         * Pace
         */
        kCoachingMethodPreferencePace;
    }

    /**
     * Workout view preference
     */
    public static enum WorkoutViewPreference {
        /**
         * Single metrics
         */
        kWorkoutViewPreferenceSingleMetrics,
        /**
         * Double metrics
         */
        kWorkoutViewPreferenceDoubleMetrics;
    }

    /**
     * Unit preference
     */
    public static enum UnitPreference {
        /**
         * Metric
         */
        kUnitPreferenceMetric,
        /**
         * Imperial
         */
        kUnitPreferenceImperial;
    }

    /**
     * Time format preference
     */
    public static enum TimeFormatPreference {
        /**
         * 24-hour format
         */
        kTimeFormatPreference24H,
        /**
         * 12-hour format
         */
        kTimeFormatPreference12H;
    }

    /**
     * Gender preference
     */
    public static enum GenderPreference {
        /**
         * Female
         */
        kGenderPreferenceFemale,
        /**
         * Male
         */
        kGenderPreferenceMale;
    }

    /**
     * Pace split mode preference
     */
    public static enum SplitModePreference {
        /**
         * Time
         */
        kSplitModePreferenceTime,
        /**
         * Distance
         */
        kSplitModePreferenceDistance;
    }

    /** array of user's custom screen configs */
    private BatelliScreen[] screens;

    /** HR zone red top */
    private int heartRateZoneRedTop;

    /** HR zone yellow top */
    private int heartRateZoneYellowTop;

    /** HR zone green top */
    private int heartRateZoneGreenTop;

    /** HR zone blue top */
    private int heartRateZoneBlueTop;

    /** HR zone blue min */
    private int heartRateZoneBlueMin;

    /** weight */
    private int weight;

    /** height */
    private int height;

    /** age */
    private int age;

    /** pace zone red top */
    private int paceZoneRedTop;

    /** pace zone yellow top */
    private int paceZoneYellowTop;

    /** pace zone green top */
    private int paceZoneGreenTop;

    /** pace zone blue top */
    private int paceZoneBlueTop;

    /** pace zone blue min */
    private int paceZoneBlueMin;

    /** show double metric names */
    private boolean showDoubleMetricNames;

    /** double metric display */
    private DoubleMetricDisplayPreference doubleMetricDisplay;

    /** coaching method */
    private CoachingMethodPreference coachingMethod;

    /** workout view */
    private WorkoutViewPreference workoutView;

    /** unit */
    private UnitPreference unit;

    /** time format */
    private TimeFormatPreference timeFormat;

    /** gender */
    private GenderPreference gender;

    /** split mode */
    private SplitModePreference splitMode;

    /** auto split value */
    private int autoSplitValue;

    /** auto split mode */
    private AutoSplitMode autoSplitMode;

    /** enable lock of watch view */
    private boolean enableLockOfWatchView;

    /**
     * Gets the screens.
     * 
     * @return the screens
     */
    public BatelliScreen[] getScreens() {
	// Returns the stored array itself, so element changes made by the caller are seen by this
	// object.
	return this.screens;
    }

    /**
     * Sets the screens.
     * 
     * @param screens
     *            the new screens
     */
    public void setScreens(BatelliScreen[] screens) {
	// Keeps the caller's array reference without copying; null is accepted and later returned as
	// is.
	this.screens = screens;
    }

    /**
     * Gets the unique user id.
     * 
     * @return the unique user id
     */
    public long getUniqueUserId() {
	return this.uniqueUserId;
    }

    /**
     * Sets the unique user id.
     * 
     * @param uniqueUserId
     *            the new unique user id
     */
    public void setUniqueUserId(long uniqueUserId) {
	this.uniqueUserId = uniqueUserId;
    }

    /**
     * @return the heartRateZoneRedTop
     */
    public int getHeartRateZoneRedTop() {
	return this.heartRateZoneRedTop;
    }

    /**
     * @param heartRateZoneRedTop
     *            the heartRateZoneRedTop to set
     */
    public void setHeartRateZoneRedTop(int heartRateZoneRedTop) {
	// Zone tops are stored as given; no ordering among red, yellow, green and blue, or against the
	// blue minimum, is checked.
	this.heartRateZoneRedTop = heartRateZoneRedTop;
    }

    /**
     * @return the heartRateZoneYellowTop
     */
    public int getHeartRateZoneYellowTop() {
	return this.heartRateZoneYellowTop;
    }

    /**
     * @param heartRateZoneYellowTop
     *            the heartRateZoneYellowTop to set
     */
    public void setHeartRateZoneYellowTop(int heartRateZoneYellowTop) {
	this.heartRateZoneYellowTop = heartRateZoneYellowTop;
    }

    /**
     * @return the heartRateZoneGreenTop
     */
    public int getHeartRateZoneGreenTop() {
	return this.heartRateZoneGreenTop;
    }

    /**
     * @param heartRateZoneGreenTop
     *            the heartRateZoneGreenTop to set
     */
    public void setHeartRateZoneGreenTop(int heartRateZoneGreenTop) {
	this.heartRateZoneGreenTop = heartRateZoneGreenTop;
    }

    /**
     * @return the heartRateZoneBlueTop
     */
    public int getHeartRateZoneBlueTop() {
	return this.heartRateZoneBlueTop;
    }

    /**
     * @param heartRateZoneBlueTop
     *            the heartRateZoneBlueTop to set
     */
    public void setHeartRateZoneBlueTop(int heartRateZoneBlueTop) {
	this.heartRateZoneBlueTop = heartRateZoneBlueTop;
    }

    /**
     * @return the heartRateZoneBlueMin
     */
    public int getHeartRateZoneBlueMin() {
	return this.heartRateZoneBlueMin;
    }

    /**
     * @param heartRateZoneBlueMin
     *            the heartRateZoneBlueMin to set
     */
    public void setHeartRateZoneBlueMin(int heartRateZoneBlueMin) {
	// Stored without comparison to heartRateZoneBlueTop, so a minimum above the top is kept.
	this.heartRateZoneBlueMin = heartRateZoneBlueMin;
    }

    /**
     * @return the weight
     */
    public int getWeight() {
	return this.weight;
    }

    /**
     * @param weight
     *            the weight to set
     */
    public void setWeight(int weight) {
	// Weight, height and age accept any int, including zero and negatives.
	this.weight = weight;
    }

    /**
     * @return the height
     */
    public int getHeight() {
	return this.height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(int height) {
	this.height = height;
    }

    /**
     * @return the age
     */
    public int getAge() {
	return this.age;
    }

    /**
     * @param age
     *            the age to set
     */
    public void setAge(int age) {
	this.age = age;
    }

    /**
     * @return the paceZoneRedTop
     */
    public int getPaceZoneRedTop() {
	return this.paceZoneRedTop;
    }

    /**
     * @param paceZoneRedTop
     *            the paceZoneRedTop to set
     */
    public void setPaceZoneRedTop(int paceZoneRedTop) {
	// Pace zones follow the same rule as the heart rate zones: any int is stored and no order is
	// enforced.
	this.paceZoneRedTop = paceZoneRedTop;
    }

    /**
     * @return the paceZoneYellowTop
     */
    public int getPaceZoneYellowTop() {
	return this.paceZoneYellowTop;
    }

    /**
     * @param paceZoneYellowTop
     *            the paceZoneYellowTop to set
     */
    public void setPaceZoneYellowTop(int paceZoneYellowTop) {
	this.paceZoneYellowTop = paceZoneYellowTop;
    }

    /**
     * @return the paceZoneGreenTop
     */
    public int getPaceZoneGreenTop() {
	return this.paceZoneGreenTop;
    }

    /**
     * @param paceZoneGreenTop
     *            the paceZoneGreenTop to set
     */
    public void setPaceZoneGreenTop(int paceZoneGreenTop) {
	this.paceZoneGreenTop = paceZoneGreenTop;
    }

    /**
     * @return the paceZoneBlueTop
     */
    public int getPaceZoneBlueTop() {
	return this.paceZoneBlueTop;
    }

    /**
     * @param paceZoneBlueTop
     *            the paceZoneBlueTop to set
     */
    public void setPaceZoneBlueTop(int paceZoneBlueTop) {
	this.paceZoneBlueTop = paceZoneBlueTop;
    }

    /**
     * @return the paceZoneBlueMin
     */
    public int getPaceZoneBlueMin() {
	return this.paceZoneBlueMin;
    }

    /**
     * @param paceZoneBlueMin
     *            the paceZoneBlueMin to set
     */
    public void setPaceZoneBlueMin(int paceZoneBlueMin) {
	this.paceZoneBlueMin = paceZoneBlueMin;
    }

    /**
     * Gets the double metric display.
     * 
     * @return the double metric display
     */
    public DoubleMetricDisplayPreference getDoubleMetricDisplay() {
	// Null until set; callers that need a number should use getDoubleMetricDisplayOrdinal.
	return this.doubleMetricDisplay;
    }

    /**
     * Gets the double metric display ordinal.
     * 
     * @return the double metric display ordinal
     */
    public int getDoubleMetricDisplayOrdinal() {
	// Null maps to 0, the same value as kDoubleMetricDisplayPreferenceDisable, so unset and
	// disabled cannot be told apart. Ordinals follow declaration order, so reordering the enum
	// constants changes this number.
	return this.doubleMetricDisplay == null ? 0 : this.doubleMetricDisplay.ordinal();
    }

    /**
     * Sets the double metric display.
     * 
     * @param doubleMetricDisplay
     *            the new double metric display
     */
    public void setDoubleMetricDisplay(DoubleMetricDisplayPreference doubleMetricDisplay) {
	// Null is accepted and makes the preference unset again; the ordinal getter then reports 0.
	this.doubleMetricDisplay = doubleMetricDisplay;
    }

    /**
     * Gets the coaching method.
     * 
     * @return the coaching method
     */
    public CoachingMethodPreference getCoachingMethod() {
	return this.coachingMethod;
    }

    /**
     * Gets the coaching method ordinal.
     * 
     * @return the coaching method ordinal
     */
    public int getCoachingMethodOrdinal() {
	// Null yields 0, equal to kCoachingMethodPreferenceHeartRate; pace gives 1.
	return this.coachingMethod == null ? 0 : this.coachingMethod.ordinal();
    }

    /**
     * Sets the coaching method.
     * 
     * @param coachingMethod
     *            the new coaching method
     */
    public void setCoachingMethod(CoachingMethodPreference coachingMethod) {
	this.coachingMethod = coachingMethod;
    }

    /**
     * Gets the workout view.
     * 
     * @return the workout view
     */
    public WorkoutViewPreference getWorkoutView() {
	return this.workoutView;
    }

    /**
     * Gets the workout view ordinal.
     * 
     * @return the workout view ordinal
     */
    public int getWorkoutViewOrdinal() {
	// Null yields 0, equal to kWorkoutViewPreferenceSingleMetrics; double metrics gives 1.
	return this.workoutView == null ? 0 : this.workoutView.ordinal();
    }

    /**
     * Sets the workout view.
     * 
     * @param workoutView
     *            the new workout view
     */
    public void setWorkoutView(WorkoutViewPreference workoutView) {
	this.workoutView = workoutView;
    }

    /**
     * Gets the unit.
     * 
     * @return the unit
     */
    public UnitPreference getUnit() {
	return this.unit;
    }

    /**
     * Gets the unit ordinal.
     * 
     * @return the unit ordinal
     */
    public int getUnitOrdinal() {
	// Null yields 0, the metric ordinal, so an unset unit reads as metric; imperial gives 1.
	return this.unit == null ? 0 : this.unit.ordinal();
    }

    /**
     * Sets the unit.
     * 
     * @param unit
     *            the new unit
     */
    public void setUnit(UnitPreference unit) {
	this.unit = unit;
    }

    /**
     * Gets the time format.
     * 
     * @return the time format
     */
    public TimeFormatPreference getTimeFormat() {
	return this.timeFormat;
    }

    /**
     * Gets the time format ordinal.
     * 
     * @return the time format ordinal
     */
    public int getTimeFormatOrdinal() {
	// Null yields 0, equal to kTimeFormatPreference24H; 12-hour gives 1.
	return this.timeFormat == null ? 0 : this.timeFormat.ordinal();
    }

    /**
     * Sets the time format.
     * 
     * @param timeFormat
     *            the new time format
     */
    public void setTimeFormat(TimeFormatPreference timeFormat) {
	this.timeFormat = timeFormat;
    }

    /**
     * Gets the gender.
     * 
     * @return the gender
     */
    public GenderPreference getGender() {
	return this.gender;
    }

    /**
     * Gets the gender ordinal.
     * 
     * @return the gender ordinal
     */
    public int getGenderOrdinal() {
	// Null yields 0, the female ordinal; male gives 1.
	return this.gender == null ? 0 : this.gender.ordinal();
    }

    /**
     * Sets the gender.
     * 
     * @param gender
     *            the new gender
     */
    public void setGender(GenderPreference gender) {
	this.gender = gender;
    }

    /**
     * Gets the split mode.
     * 
     * @return the split mode
     */
    public SplitModePreference getSplitMode() {
	return this.splitMode;
    }

    /**
     * Gets the split mode ordinal.
     * 
     * @return the split mode ordinal
     */
    public int getSplitModeOrdinal() {
	// Null yields 0, equal to kSplitModePreferenceTime; distance gives 1.
	return this.splitMode == null ? 0 : this.splitMode.ordinal();
    }

    /**
     * Sets the split mode.
     * 
     * @param splitMode
     *            the new split mode
     */
    public void setSplitMode(SplitModePreference splitMode) {
	this.splitMode = splitMode;
    }

    /**
     * @return the autoSplitValue
     */
    public int getAutoSplitValue() {
	return this.autoSplitValue;
    }

    /**
     * @param autoSplitValue
     *            the autoSplitValue to set
     */
    public void setAutoSplitValue(int autoSplitValue) {
	// Stored regardless of autoSplitMode; the value is kept even while the mode is no-split or
	// null.
	this.autoSplitValue = autoSplitValue;
    }

    /**
     * Gets the auto split mode.
     * 
     * @return the auto split mode
     */
    public AutoSplitMode getAutoSplitMode() {
	return this.autoSplitMode;
    }

    /**
     * Gets the auto split mode ordinal.
     * 
     * @return the auto split mode ordinal
     */
    public int getAutoSplitModeOrdinal() {
	// Null yields 0, equal to kAutoSplitModeNoSplit; time gives 1 and distance gives 2.
	return this.autoSplitMode == null ? 0 : this.autoSplitMode.ordinal();
    }

    /**
     * Sets the auto split mode.
     * 
     * @param autoSplitMode
     *            the new auto split mode
     */
    public void setAutoSplitMode(AutoSplitMode autoSplitMode) {
	this.autoSplitMode = autoSplitMode;
    }

    /**
     * Should show double metric names.
     * 
     * @return true, if double metric names should be shown
     */
    public boolean shouldShowDoubleMetricNames() {
	// False until set, since the field has no initializer.
	return this.showDoubleMetricNames;
    }

    /**
     * Sets the show double metric names.
     * 
     * @param showDoubleMetricNames
     *            the new show double metric names
     */
    public void setShowDoubleMetricNames(boolean showDoubleMetricNames) {
	this.showDoubleMetricNames = showDoubleMetricNames;
    }

    /**
     * Checks if is lock of watch view enabled.
     * 
     * @return true, if is lock of watch view enabled
     */
    public boolean isLockOfWatchViewEnabled() {
	// False until set, since the field has no initializer.
	return this.enableLockOfWatchView;
    }

    /**
     * @param enableLockOfWatchView
     *            the enableLockOfWatchView to set
     */
    public void setLockOfWatchViewEnabled(boolean enableLockOfWatchView) {
	this.enableLockOfWatchView = enableLockOfWatchView;
    }

    /**
     * Creator from a parcel, which carries the configuration serialized (it goes to the watch
     * through the sensor service's sendData).
     */
    public static final Parcelable.Creator<BatelliUserConfiguration> CREATOR = new Parcelable.Creator<BatelliUserConfiguration>() {

        @Override
        public BatelliUserConfiguration createFromParcel(final Parcel source) {
            return (BatelliUserConfiguration) source.readSerializable();
        }

        @Override
        public BatelliUserConfiguration[] newArray(final int size) {
            return new BatelliUserConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(this);
    }
}//BatelliUserConfiguration
