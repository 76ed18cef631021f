package com.lorvidex.micoach.client.service.sync;

import com.google.inject.Inject;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.store.domain.user.UserProfile;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;
import com.lorvidex.micoach.persistency.user.UserProfileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.Date;

/**
 * STAND-IN for the complete sync with the user's web account, which can't be had here. Instead of
 * downloading the user's four training zones it works them out locally from the profile: the
 * maximum heart rate is 220 minus the age, the top running speed 4.5 m/s (4.0 for women) less 1%
 * per year over 30, and the zones run blue 60-70%, green 70-80%, yellow 80-90%, red 90-100% of
 * both. Without a date of birth there is no answer, and the sync fails.
 */
public class CompleteSyncService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompleteSyncService.class);

    private static final int MAX_HEART_RATE_AT_BIRTH = 220;
    private static final double TOP_SPEED_MEN = 4500;
    private static final double TOP_SPEED_WOMEN = 4000;
    private static final int AGE_OF_TOP_SPEED = 30;
    private static final double SPEED_LOSS_PER_YEAR = 0.01;
    private static final double LOWEST_SPEED_SHARE = 0.5;

    /** Lower and upper share of the maxima per zone, by colour id: 1 blue, 2 green, 3 yellow, 4 red. */
    private static final double[][] ZONE_SHARES = {{0.6, 0.7}, {0.7, 0.8}, {0.8, 0.9}, {0.9, 1.0}};

    private final UserProfileService userProfileService;

    /**
     * Creates the service.
     *
     * @param userProfileService the user's profile, where the zones are stored
     */
    @Inject
    public CompleteSyncService(UserProfileService userProfileService) {
        this.userProfileService = userProfileService;
    }

    /**
     * Brings the user's zones into the profile.
     *
     * @return true when the zones were stored, false when the profile has no date of birth
     */
    public boolean completeSync() {
        UserProfile profile = userProfileService.getUserProfile();
        Date dateOfBirth = profile.getDateOfBirth();
        if (dateOfBirth == null) {
            LOGGER.info("Complete sync: no date of birth in the profile, zones unknown");
            return false;
        }
        int age = ageOn(dateOfBirth, new Date());
        int maxHeartRate = MAX_HEART_RATE_AT_BIRTH - age;
        double topSpeed = (profile.getGender() == Gender.FEMALE ? TOP_SPEED_WOMEN : TOP_SPEED_MEN)
                * Math.max(LOWEST_SPEED_SHARE, 1 - SPEED_LOSS_PER_YEAR * Math.max(0, age - AGE_OF_TOP_SPEED));
        for (int colorId = 1; colorId <= ZONE_SHARES.length; colorId++) {
            double[] share = ZONE_SHARES[colorId - 1];
            userProfileService.setZoneForColorId(colorId, new MiCoachZone(
                    (int) Math.round(maxHeartRate * share[0]), (int) Math.round(maxHeartRate * share[1]),
                    (int) Math.round(topSpeed * share[0]), (int) Math.round(topSpeed * share[1])));
        }
        LOGGER.info("Complete sync: zones stored for age {}", age);
        return true;
    }

    private static int ageOn(Date dateOfBirth, Date day) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dateOfBirth);
        Calendar now = Calendar.getInstance();
        now.setTime(day);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
