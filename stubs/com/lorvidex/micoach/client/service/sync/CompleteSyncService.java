package com.lorvidex.micoach.client.service.sync;

import com.google.inject.Inject;
import com.lorvidex.micoach.client.store.domain.user.Gender;
import com.lorvidex.micoach.client.store.domain.user.UserProfile;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.BaseIntervalWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.Interval;
import com.lorvidex.micoach.client.store.domain.workout.cardio.IntervalDefinition;
import com.lorvidex.micoach.client.store.domain.workout.cardio.MiCoachZone;
import com.lorvidex.micoach.client.store.domain.workout.sf.BaseSfWorkout;
import com.lorvidex.micoach.client.store.domain.workout.sf.TrainingComponent;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * STAND-IN for the complete sync with the user's web account, which can't be had here. Instead of
 * downloading the user's four training zones it works them out locally from the profile: the
 * maximum heart rate is 220 minus the age, the top running speed 4.5 m/s (4.0 for women) less 1%
 * per year over 30, and the zones run blue 60-70%, green 70-80%, yellow 80-90%, red 90-100% of
 * both. Without a date of birth there is no answer, and the sync fails. The account's plan and
 * custom workouts come from account_workouts.txt beside this file, which stands for what the
 * account holds: one workout a line, as its header tells.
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

    /** What the account holds: its plan and custom workouts. */
    private static final String ACCOUNT_WORKOUTS = "account_workouts.txt";

    private final UserProfileService userProfileService;
    private final PlanService planService;
    private final CustomWorkoutListService customWorkoutListService;

    /**
     * Creates the service.
     *
     * @param userProfileService the user's profile, where the zones are stored
     * @param planService where the plan's workouts are stored
     * @param customWorkoutListService where the custom workouts are stored
     */
    @Inject
    public CompleteSyncService(UserProfileService userProfileService, PlanService planService,
            CustomWorkoutListService customWorkoutListService) {
        this.userProfileService = userProfileService;
        this.planService = planService;
        this.customWorkoutListService = customWorkoutListService;
    }

    /**
     * Brings the user's zones into the profile, and the account's plan and custom workouts.
     *
     * @return true when both were stored, false when the profile has no date of birth or the
     *         account's workouts can't be read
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
        return bringWorkouts();
    }

    /** Reads the account's workouts, "plan" or "custom" first on each line, and stores them. */
    private boolean bringWorkouts() {
        List<BaseWorkout> plan = new ArrayList<BaseWorkout>();
        List<BaseWorkout> custom = new ArrayList<BaseWorkout>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                CompleteSyncService.class.getResourceAsStream(ACCOUNT_WORKOUTS), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\\|");
                    BaseWorkout workout = workout(fields[1].trim(), "yes".equals(fields[2].trim()), fields[3].trim().split(" +"));
                    ("plan".equals(fields[0].trim()) ? plan : custom).add(workout);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Complete sync: the account's workouts can't be read", e);
            return false;
        }
        planService.setPlanWorkouts(plan);
        customWorkoutListService.setCustomWorkouts(custom);
        LOGGER.info("Complete sync: {} plan and {} custom workouts stored", plan.size(), custom.size());
        return true;
    }

    /**
     * A strength and flexibility workout from "sf" and its components' colour ids, else an
     * interval workout from its intervals, each "zone colour id:seconds".
     */
    private static BaseWorkout workout(String name, boolean assessment, String[] parts) {
        if ("sf".equals(parts[0])) {
            List<TrainingComponent> components = new ArrayList<TrainingComponent>();
            for (int i = 1; i < parts.length; i++) {
                components.add(new TrainingComponent(Integer.parseInt(parts[i])));
            }
            return new BaseSfWorkout(name, components);
        }
        List<Interval> intervals = new ArrayList<Interval>();
        for (String part : parts) {
            String[] interval = part.split(":");
            intervals.add(new Interval(Integer.parseInt(interval[0]), Integer.parseInt(interval[1])));
        }
        return new BaseIntervalWorkout(name, new IntervalDefinition(intervals), assessment);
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
