/*
 * Shows one block of workout statistics for a stats period and activity type, where a null period
 * means lifetime totals. newInstance stores the period and activity as Bundle arguments, and
 * onCreate reads them back. The data source is queried once, when the view is created, and the
 * result fills either a weight or a distance hero value. Non-weight activities also get a pace or
 * speed row. When the data source returns no data, a no-data view is shown in place of the stats
 * container. The unit system is read from the user profile during onCreate and is used by every
 * later conversion.
 */
package com.lorvidex.micoach.ui.home.stats;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.Client;
import com.lorvidex.micoach.client.service.android.resources.FontLoaderService;
import com.lorvidex.micoach.client.store.domain.data.WorkoutStatistics;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.user.UserProfileService;
import com.lorvidex.micoach.ui.home.LifetimeStatsPeriod;
import com.lorvidex.micoach.ui.home.stats.binding.StatsFragmentData;
import com.lorvidex.micoach.ui.home.stats.binding.StatsFragmentDataSource;
import com.lorvidex.ui.widget.AdidasTextView;
import com.lorvidex.utils.UtilsMath;
import com.lorvidex.utils.UtilsString;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class StatsFragmentDataFragment extends RoboFragment {
    /**
     * Bundle keys used by the arguments and by the saved state. The two Bundles encode the period
     * in different ways, described at the methods that use them.
     */
    private static final String STATS_PERIOD = "statsPeriod";
    private static final String ACTIVITY_TYPE_ID = "activityTypeId";

    @InjectView(R.id.home_plan_workout_distance_label)
    private AdidasTextView heroLabelText;

    @InjectView(R.id.home_plan_workout_distance_value)
    private AdidasTextView heroValueText;

    @InjectView(R.id.home_plan_workout_distance_unit)
    private AdidasTextView heroUnitText;

    // pace/speed
    @InjectView(R.id.home_plan_workout_pace_layout)
    private LinearLayout paceLayout;

    @InjectView(R.id.home_plan_workout_pace_title)
    private AdidasTextView paceValueTitle;

    @InjectView(R.id.home_plan_workout_pace_value)
    private AdidasTextView paceValueText;

    @InjectView(R.id.home_plan_workout_time_value)
    private AdidasTextView timeValueText;

    @InjectView(R.id.home_plan_workout_cals_value)
    private AdidasTextView calsValueText;

    @InjectView(R.id.home_plan_workout_run_score_value)
    private AdidasTextView runscoreValueText;

    private AdidasTextView distanceValue;

    @InjectView(R.id.home_plan_workouts_count)
    private AdidasTextView workoutsCountText;

    @InjectView(R.id.home_plan_workouts_time_period)
    private AdidasTextView periodValueText;

    @InjectView(R.id.home_plan_workout_stats)
    private View workoutStatsContainer;

    @InjectView(R.id.home_plan_workout_no_data)
    private View workoutNoDataText;

    @Inject
    private StatsFragmentDataSource dataSource;

    @Inject
    private UserProfileService userProfileService;

    @InjectView(R.id.home_plan_workout_run_score_layout)
    private LinearLayout runScoreLayout;

    /**
     * These defaults apply only when no arguments Bundle is set. Otherwise onCreate overwrites
     * both fields.
     */
    private ActivityTypeId activityTypeId = ActivityTypeId.RUN;

    private LifetimeStatsPeriod statsPeriod = LifetimeStatsPeriod.LATEST;

    /**
     * True when the profile's distance unit preference is METRIC. It picks both the conversion and
     * the unit label for weight and distance.
     */
    private boolean metricUnits;

    /*
     * Font size from the last update
     */
    private int lastUpdatedFontSize = 0;

    /**
     * Leaving out the period key is how the lifetime case is signalled, because onCreate turns a
     * missing key into a null statsPeriod. activityTypeId must not be null, since its ordinal is
     * read without a check.
     */
    public static StatsFragmentDataFragment newInstance(LifetimeStatsPeriod period, ActivityTypeId activityTypeId) {
        StatsFragmentDataFragment fragment = new StatsFragmentDataFragment();
        Bundle args = new Bundle();
        if (period != null) {
            args.putInt(STATS_PERIOD, period.ordinal());
        }
        args.putInt(ACTIVITY_TYPE_ID, activityTypeId.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(STATS_PERIOD)) {
                // The stored int is used as an index into values(), so it must be a valid ordinal
                // of the enum.
                statsPeriod = LifetimeStatsPeriod.values()[getArguments().getInt(STATS_PERIOD)];
            } else {
                statsPeriod = null;
            }
            // Bundle.getInt returns 0 for a missing key, so an absent activity type resolves to
            // the first constant of the enum.
            activityTypeId = ActivityTypeId.values()[getArguments().getInt(ACTIVITY_TYPE_ID)];
        }
        // The preference is read only once here, so a unit change made while this fragment exists
        // shows up only after the fragment is recreated.
        metricUnits = userProfileService.getUserProfile().getDistanceUnitPreference() == UnitsOfMeasurement.METRIC;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (statsPeriod != null) {
            // The saved state holds the period's day count, not its ordinal. onViewStateRestored
            // turns it back into a period with fromValue, and the arguments path uses ordinals
            // instead.
            outState.putInt(STATS_PERIOD, statsPeriod.getDays());
        }
        outState.putInt(ACTIVITY_TYPE_ID, activityTypeId.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_workout_stats, container, false);

        // This looks up the same view id as the injected heroValueText. The lookup is needed here
        // because injected views are only bound later, during onViewCreated.
        distanceValue = (AdidasTextView) view.findViewById(R.id.home_plan_workout_distance_value);
        // A positive stored font size is reapplied in pixels. With the default 0, the size defined
        // in the layout stays.
        if (lastUpdatedFontSize > 0) {
            distanceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, lastUpdatedFontSize);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first, because RoboFragment injects the @InjectView fields there.
        // initViews and setStatsData would otherwise find them null.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setStatsData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATS_PERIOD)) {
                // If no period was saved, the state goes back to lifetime (null), which mirrors
                // what onCreate does with the arguments.
                statsPeriod = LifetimeStatsPeriod.fromValue(savedInstanceState.getInt(STATS_PERIOD));
            } else {
                statsPeriod = null;
            }
            activityTypeId = ActivityTypeId.values()[savedInstanceState.getInt(ACTIVITY_TYPE_ID)];
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        Client client = Client.getInstance();
        FontLoaderService fontLoaderService = client.getFontLoaderService();

        // Every value text gets the same font, but the workout count gets the regular variant.
        heroValueText.setTypeface(fontLoaderService.getHdbFont());
        heroUnitText.setTypeface(fontLoaderService.getHdbFont());
        timeValueText.setTypeface(fontLoaderService.getHdbFont());
        calsValueText.setTypeface(fontLoaderService.getHdbFont());
        paceValueText.setTypeface(fontLoaderService.getHdbFont());
        runscoreValueText.setTypeface(fontLoaderService.getHdbFont());
        workoutsCountText.setTypeface(fontLoaderService.getHdbRegularFont());
        periodValueText.setTypeface(fontLoaderService.getHdbFont());
    }

    private void setStatsData() {
        // The data is fetched once for the current period and activity. A null result leads to the
        // no-data branch at the end.
        StatsFragmentData statsFragmentData = dataSource.getDataForTimePeriod(statsPeriod, activityTypeId);
        // Run score is hidden
        runScoreLayout.setVisibility(View.GONE);

        if (statsFragmentData != null) {
            initHeader(statsFragmentData.getNumWorkouts());

            // Strength and flexibility activities show total weight and no pace row. Every other
            // activity shows distance plus pace or speed.
            if (activityTypeId == ActivityTypeId.STRENGTH_AND_FLEXIBILITY) {
                paceLayout.setVisibility(View.GONE);

                // Convert to pounds for non-metric units
                float weight;
                if (metricUnits) {
                    weight = statsFragmentData.getWeight();
                } else {
                    weight = UtilsMath.kgToLbs(statsFragmentData.getWeight());
                }
                // Scale down by 1000 for display
                weight = weight / 1000;
                heroValueText.setText(StatsHelper.formatDistanceOrWeight(weight));
                heroUnitText.setText(getResources()
                        .getString(metricUnits ? R.string.kKilogramsAbbrevStr : R.string.kPoundsAbbrevStr)
                        .toUpperCase());
                heroLabelText.setText(getResources().getString(R.string.weight));
                heroLabelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sf_big, 0, 0, 0);
            } else {
                float distance;
                if (metricUnits) {
                    distance = statsFragmentData.getDistance();
                } else {
                    distance = UtilsMath.kmToMiles(statsFragmentData.getDistance());
                }
                // scale down by 1000 for display
                distance = (float) (distance / 1000.0);
                // At 1000 or more after scaling, the formatter shows the integer part only, so
                // 1234.9 is shown as "1234".
                heroValueText.setText(StatsHelper.formatDistanceOrWeight(distance));
                heroUnitText
                        .setText(getResources()
                                .getString(metricUnits ? R.string.kKilometersAbbrevStr : R.string.kMilesAbbrevStr)
                                .toUpperCase());
                heroLabelText.setText(getResources().getString(R.string.home_workout_distance));
                heroLabelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitsmart_layout_icon_distance, 0, 0, 0);

                paceLayout.setVisibility(View.VISIBLE);
                // The pace and speed input is always passed through kmToMiles before scaling,
                // whatever the unit choice. The metricUnits flag is handed separately to
                // WorkoutStatistics.
                float paceDistance = UtilsMath.kmToMiles(statsFragmentData.getDistance());
                // scale down by 1000
                paceDistance = (float) (paceDistance / 1000.0);

                // Cycling, nordic skiing and "other" show average speed. All other non-weight
                // activities show average pace.
                boolean isSpeed = (activityTypeId == ActivityTypeId.CYCLE ||
                        activityTypeId == ActivityTypeId.NORDIC_SKIING ||
                        activityTypeId == ActivityTypeId.OTHER);

                if (isSpeed) {
                    paceValueTitle.setText(getResources().getString(R.string.settings_metrics_speed));
                    paceValueText.setText(UtilsString.speedToString(WorkoutStatistics.getTotalAvgSpeed(
                            metricUnits, statsFragmentData.getTime(), paceDistance)));
                } else {
                    paceValueTitle.setText(getResources().getString(R.string.home_workout_pace));
                    paceValueText.setText(UtilsString.paceToString(WorkoutStatistics.getTotalAvgPace(metricUnits,
                            statsFragmentData.getTime(), paceDistance)));
                }
            }

            // Time and calories are filled for every activity type that has data. Calories are
            // printed as a plain long without formatting.
            timeValueText.setText(UtilsString.durationToString(statsFragmentData.getTime(), false));
            calsValueText.setText(Long.toString(statsFragmentData.getCalories()));
            workoutStatsContainer.setVisibility(View.VISIBLE);
            workoutNoDataText.setVisibility(View.GONE);
        } else {
            // With no data, the hero value still gets a formatted zero ("00.00"), while the stats
            // container is hidden and the no-data view is shown.
            heroValueText.setText(StatsHelper.formatDistanceOrWeight(0));
            workoutStatsContainer.setVisibility(View.GONE);
            workoutNoDataText.setVisibility(View.VISIBLE);
        }
    }

    private void initHeader(int numWorkouts) {
        // The workout count is shown only for a concrete period that has at least one workout.
        // Lifetime totals and empty periods hide it.
        workoutsCountText.setVisibility(statsPeriod != null && numWorkouts > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the count is hidden, and the plural form is chosen from
        // numWorkouts.
        workoutsCountText.setText(getResources().getQuantityString(R.plurals.home_workout_workouts, numWorkouts,
                numWorkouts));
        String periodText;
        if (statsPeriod == null) {
            periodText = getResources().getString(R.string.lifetime);
        } else {
            // The period label includes the period's day count through a format argument of the
            // string resource.
            periodText = getResources().getString(R.string.home_workout_last_days, statsPeriod.getDays());
        }
        periodValueText.setText(periodText);
    }
}
