/*
 * Mutable profile bean. Gender and date of birth start null, height and weight start at 0, and the
 * distance unit starts at METRIC.
 */
package com.lorvidex.micoach.client.store.domain.user;

import java.util.Date;

/**
 * The user's profile.
 */
public class UserProfile {

    private Gender gender;
    private Date dateOfBirth;
    private float height;
    private float weight;
    private UnitsOfMeasurement distanceUnitPreference = UnitsOfMeasurement.METRIC;

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        // Keeps the caller's Date object. Date is mutable, so changing that object later changes
        // the profile.
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @return the height in cm, 0 when unknown
     */
    public float getHeight() {
        return height;
    }

    /**
     * There is no range check. The getter's units apply, so imperial input must be converted to cm
     * before it is set.
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * @return the weight in kg, 0 when unknown
     */
    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public UnitsOfMeasurement getDistanceUnitPreference() {
        return distanceUnitPreference;
    }

    /**
     * Accepts null, which replaces the METRIC default.
     */
    public void setDistanceUnitPreference(UnitsOfMeasurement distanceUnitPreference) {
        this.distanceUnitPreference = distanceUnitPreference;
    }
}
