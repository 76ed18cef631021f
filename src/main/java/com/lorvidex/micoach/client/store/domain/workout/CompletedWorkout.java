/*
 * Mutable record of a finished workout as the store keeps it. Type and activity default to FREE
 * and RUN, status starts null, and the numeric fields start at 0 until set.
 */
package com.lorvidex.micoach.client.store.domain.workout;

import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;

/**
 * A workout the user has done, as stored on the device.
 */
public class CompletedWorkout {

    private long completedWorkoutId;
    /**
     * This is in milliseconds while duration is in seconds, so the end time is workoutTs +
     * duration × 1000. For example, an 1800 s run started at 1000000 ends at 2800000.
     */
    private long workoutTs;
    /**
     * workoutStatus is the only field with no default, so readers must expect null here.
     */
    private WorkoutStatus workoutStatus;
    private WorkoutType workoutType = WorkoutType.FREE;
    private boolean assessmentWorkout;
    /**
     * These defaults apply only when the setters are not called; setting null replaces them.
     */
    private ActivityTypeId activityTypeId = ActivityTypeId.RUN;
    /**
     * This is in metres, but WorkoutStatistics takes miles, so convert first: 5000 m / 1609.344 ≈
     * 3.107 miles.
     */
    private float distance;
    /**
     * This is in grams, while UserProfile keeps body weight in kg: 2500 g is 2.5 kg.
     */
    private float weight;
    /**
     * This is in seconds, the same unit WorkoutStatistics takes for its time.
     */
    private long duration;
    private long calories;

    /**
     * Gets the id the store gave the workout.
     *
     * @return the id, 0 before it is stored
     */
    public long getCompletedWorkoutId() {
        return completedWorkoutId;
    }

    public void setCompletedWorkoutId(long completedWorkoutId) {
        this.completedWorkoutId = completedWorkoutId;
    }

    /**
     * Gets the workout's start time, which identifies it.
     *
     * @return the start, in ms since the epoch
     */
    public long getWorkoutTs() {
        return workoutTs;
    }

    public void setWorkoutTs(long workoutTs) {
        this.workoutTs = workoutTs;
    }

    public WorkoutStatus getWorkoutStatus() {
        return workoutStatus;
    }

    public void setWorkoutStatus(WorkoutStatus workoutStatus) {
        this.workoutStatus = workoutStatus;
    }

    public WorkoutType getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(WorkoutType workoutType) {
        this.workoutType = workoutType;
    }

    public boolean isAssessmentWorkout() {
        return assessmentWorkout;
    }

    public void setAssessmentWorkout(boolean assessmentWorkout) {
        this.assessmentWorkout = assessmentWorkout;
    }

    public ActivityTypeId getActivityTypeId() {
        return activityTypeId;
    }

    public void setActivityTypeId(ActivityTypeId activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    /**
     * Gets the distance covered.
     *
     * @return the distance in metres
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Gets the weight lifted (strength and flexibility).
     *
     * @return the weight in grams
     */
    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Gets the workout's length.
     *
     * @return the duration in seconds
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Gets the calories burnt.
     *
     * @return the calories in kcal
     */
    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }
}
