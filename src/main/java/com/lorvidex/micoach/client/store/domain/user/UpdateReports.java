/*
 * Mutable set of seven independent boolean flags, one per reported value, each with a plain getter
 * and setter. All start false, so a new instance reports nothing until a flag is set.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * Which values the voice updates report during a workout.
 */
public class UpdateReports {

    private boolean reportTime;
    private boolean reportDistance;
    private boolean reportCalories;
    private boolean reportPace;
    /**
     * Target pace has its own flag. Nothing here links it to reportPace, so either can be on
     * alone.
     */
    private boolean reportTargetPace;
    /**
     * Repeat coaching and heart-rate reports are also set on their own; no rule ties them to the
     * other flags.
     */
    private boolean reportRepeatCoaching;
    private boolean reportHrm;

    /**
     * The accessors only store and return values; nothing is notified when a flag changes.
     */
    public boolean isReportTime() {
        return reportTime;
    }

    public void setReportTime(boolean reportTime) {
        this.reportTime = reportTime;
    }

    public boolean isReportDistance() {
        return reportDistance;
    }

    public void setReportDistance(boolean reportDistance) {
        this.reportDistance = reportDistance;
    }

    public boolean isReportCalories() {
        return reportCalories;
    }

    public void setReportCalories(boolean reportCalories) {
        this.reportCalories = reportCalories;
    }

    public boolean isReportPace() {
        return reportPace;
    }

    public void setReportPace(boolean reportPace) {
        this.reportPace = reportPace;
    }

    public boolean isReportTargetPace() {
        return reportTargetPace;
    }

    public void setReportTargetPace(boolean reportTargetPace) {
        this.reportTargetPace = reportTargetPace;
    }

    public boolean isReportRepeatCoaching() {
        return reportRepeatCoaching;
    }

    public void setReportRepeatCoaching(boolean reportRepeatCoaching) {
        this.reportRepeatCoaching = reportRepeatCoaching;
    }

    public boolean isReportHrm() {
        return reportHrm;
    }

    public void setReportHrm(boolean reportHrm) {
        this.reportHrm = reportHrm;
    }
}
