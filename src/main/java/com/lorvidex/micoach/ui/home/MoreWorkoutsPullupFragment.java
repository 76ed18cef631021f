/*
 * Shows the pull-up's workout list in a ListView, built by a WorkoutListFactory for the current
 * WorkoutAdapterType and shown through a WorkoutAdapter. getOrCreate either adds a new fragment
 * under TAG or points an existing one at a new type. The type comes from the arguments in
 * onCreate, is written in onSaveInstanceState and read back in onViewStateRestored, and
 * onViewCreated builds the first list. When show-first-only logic is on, SlideUpLayout's
 * open/close callbacks set the adapter's show-first-only flag to the opposite of the open state.
 */
package com.lorvidex.micoach.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.persistency.plan.PlanService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.lorvidex.micoach.persistency.workout.CustomWorkoutListService;
import com.lorvidex.micoach.ui.home.workouts.PullupTypeResolvedListener;
import com.lorvidex.micoach.ui.home.workouts.WorkoutAdapter;
import com.lorvidex.micoach.ui.home.workouts.WorkoutAdapterType;
import com.lorvidex.micoach.ui.home.workouts.WorkoutLayout;
import com.lorvidex.micoach.ui.home.workouts.WorkoutListFactory;
import com.lorvidex.micoach.ui.home.workouts.WorkoutsListItem;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Fragment is responsible for showing the more workouts view placed in Pullup container.
 * Also, fragment allows to open special set of workouts by {@link WorkoutAdapterType}
 * 
 */
public class MoreWorkoutsPullupFragment extends RoboFragment implements SlideUpLayout.OpenCloseListener {

    /**
     * tag
     */
    private static final String TAG = MoreWorkoutsPullupFragment.class.getSimpleName();

    /**
     * Key for the adapter type, used both in the argument bundle and in the saved instance state.
     */
    private static String WORKOUT_ADAPTER_TYPE = "WORKOUT_ADAPTER_TYPE";
    private static final String SHOW_FIRST_ONLY_LOGIC = "ShowFirstOnlyLogic";

    /**
     * more workouts listview
     */
    @InjectView(R.id.more_workouts_listview)
    private ListView moreWorkoutsList;

    /**
     * service to get training plan workouts
     */
    @Inject
    private Provider<PlanService> planServiceProvider;

    /**
     * service to get custom workouts
     */
    @Inject
    private Provider<CustomWorkoutListService> workoutListServiceProvider;

    @Inject
    private CompletedWorkoutService completedWorkoutService;

    @Inject
    private LocalSettingsService localSettingsService;

    /**
     * list of workouts
     */
    List<WorkoutsListItem> items = new ArrayList<WorkoutsListItem>();

    private WorkoutAdapter workoutAdapter;

    /**
     * Kept when neither the arguments nor the saved state hold a type.
     */
    private WorkoutAdapterType type = WorkoutAdapterType.TRAINING_PLAN_AND_SINGLE;
    private boolean showFirstOnlyLogic = false;
    /**
     * Last pOpen seen by onOpenClose, updated only while showFirstOnlyLogic is true;
     * refreshWorkouts passes its negation so a refresh while open does not reapply
     * show-first-only.
     */
    private boolean opened;

    /**
     * Handed to each new WorkoutListFactory in setData, so it only affects lists built after it is
     * set.
     */
    private PullupTypeResolvedListener pullupTypeResolvedListener;

   
    /**
     * @param workoutAdapterType
     *            - which type of workouts should be shown
     * @param containerLayoutId
     *             - layout resource id used by a FragmentTransaction
     * @param manager
     *            - Fragment manager
     * @return instance of fragment
     */
    public static MoreWorkoutsPullupFragment getOrCreate(int containerLayoutId, FragmentManager manager,
            WorkoutAdapterType workoutAdapterType) {
        // A fragment added earlier under TAG is reused instead of adding a second one.
        MoreWorkoutsPullupFragment fragment = (MoreWorkoutsPullupFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new MoreWorkoutsPullupFragment();

            Bundle args = new Bundle();
            // A null type leaves the bundle empty, so onCreate keeps the default
            // TRAINING_PLAN_AND_SINGLE.
            if (workoutAdapterType != null) {
                args.putSerializable(WORKOUT_ADAPTER_TYPE, workoutAdapterType);
            }
            fragment.setArguments(args);
            // commit only schedules the transaction, so the view and list do not exist yet on
            // return; setData runs later from onViewCreated.
            manager.beginTransaction().add(containerLayoutId, fragment, TAG).commit();
        } else {
            // For an existing fragment the new type goes into its argument bundle and its type
            // field, and a list already shown is made again for it.
            Bundle args = fragment.getArguments();
            // A null type leaves an existing fragment unchanged. If its view is not built yet,
            // refreshWorkouts does nothing and onViewCreated later uses the stored type.
            if(workoutAdapterType != null){
                args.putSerializable(WORKOUT_ADAPTER_TYPE, workoutAdapterType);
                fragment.type = workoutAdapterType;
                fragment.refreshWorkouts();
            }
        }
        return fragment;
    }

    

    public void setPullupTypeResolvedListener(PullupTypeResolvedListener pullupTypeResolvedListener) {
        this.pullupTypeResolvedListener = pullupTypeResolvedListener;
    }


    /**
     * Must be set before the view is created for the first setData to apply it; it also gates
     * onOpenClose.
     */
    public void useShowFirstOnlyLogic(boolean showFirstOnlyLogic) {
        this.showFirstOnlyLogic = showFirstOnlyLogic;
    }
        

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable(WORKOUT_ADAPTER_TYPE) != null) {
            type = (WorkoutAdapterType) bundle.getSerializable(WORKOUT_ADAPTER_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_more_workouts, container, false);
        // Padding is removed only at inflation, so a type changed later through getOrCreate leaves
        // the padding as it was.
        if (type == WorkoutAdapterType.ALL) {
            // no paddings between the workouts
            view.setPadding(0, 0, 0, 0);
            view.findViewById(R.id.more_workouts_listview).setPadding(0, 0, 0, 0);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // true lets the first build apply the show-first-only setting.
        setData(true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This callback runs after onViewCreated, so the restored type is used by later refreshes,
        // not by the list already built.
        if (savedInstanceState != null) {
            type = (WorkoutAdapterType) savedInstanceState.getSerializable(WORKOUT_ADAPTER_TYPE);
        }
    }

    private void setData(boolean allowShowFirstLogicOnly) {
        // Each call makes a fresh adapter but gives it the fragment's one items list, which the
        // factory then fills for the current type.
        workoutAdapter = new WorkoutAdapter(localSettingsService);
        workoutAdapter.setListItems(items);
        // initialize more workout list items (workout items and dividers)
        
        WorkoutListFactory listFactory = new WorkoutListFactory(planServiceProvider, 
                workoutListServiceProvider, completedWorkoutService, localSettingsService);
        listFactory.setPullupTypeResolvedListener(pullupTypeResolvedListener);
        listFactory.generateListItems(getActivity(), items, type);

        // When false, which is a refresh while opened, show-first-only is not set on the new
        // adapter.
        if (allowShowFirstLogicOnly) {
            workoutAdapter.setShowFirstOnly(showFirstOnlyLogic);
        }
        moreWorkoutsList.setAdapter(workoutAdapter);
        workoutAdapter.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.lorvidex.micoach.ui.home.SlideUpLayout.OpenCloseListener#onOpenClose(boolean)
     */
    @Override
    public void onOpenClose(boolean pOpen) {
        // SlideUpLayout calls this with true when an open animation starts or a touch goes down
        // while closed, and with false when a close animation ends. So opening turns
        // show-first-only off, and closing turns it back on.
        if (showFirstOnlyLogic) {
            workoutAdapter.setShowFirstOnly(!pOpen);
            opened = pOpen;
            workoutAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(WORKOUT_ADAPTER_TYPE, type);
        outState.putBoolean(SHOW_FIRST_ONLY_LOGIC, opened);
    }

    /**
     * Refreshes the workout data
     */
    public void refreshWorkouts() {
        // No adapter exists before onViewCreated, and getActivity is null once the fragment is
        // detached, so both cases skip the rebuild.
        if (workoutAdapter != null && getActivity() != null && isAdded()) {
            setData(!opened);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (workoutAdapter != null) {
            workoutAdapter.enableClicks();
        }

        // Clicks are re-enabled on the adapter and on each visible row that is a WorkoutLayout,
        // since rows already on screen are not rebound here.
        for (int i = 0; i < moreWorkoutsList.getChildCount(); i++) {
            View view = moreWorkoutsList.getChildAt(i);
            if (view instanceof WorkoutLayout) {
                ((WorkoutLayout) view).enableClicks();
            }
        }
    }
}
