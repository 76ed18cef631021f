package com.lorvidex.micoach.client.store.domain.user;

import java.util.Date;

/**
 * The user's profile.
 */
public class UserProfile {

    private Gender gender;
    private Date dateOfBirth;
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
        this.dateOfBirth = dateOfBirth;
    }

    public UnitsOfMeasurement getDistanceUnitPreference() {
        return distanceUnitPreference;
    }

    public void setDistanceUnitPreference(UnitsOfMeasurement distanceUnitPreference) {
        this.distanceUnitPreference = distanceUnitPreference;
    }
}
