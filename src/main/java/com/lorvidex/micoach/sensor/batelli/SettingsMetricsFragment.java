/*
 * Shows and edits one page of metric settings kept in a MetricInfo: a single or double layout,
 * plus the indicator type for the top and bottom slots. Tapping a slot stores that slot's view id
 * as the spinner's tag, fills the spinner with one option per IndicatorType in declaration order,
 * and opens it. The chosen position maps back to an IndicatorType and is written into metricInfo,
 * redrawn through refreshUI and saved through the host activity. The host activity must be a
 * SettingsMetricsActivity that also implements BatelliPreferencesSyncListener. Choosing the empty
 * type collapses a double page to single, or asks the activity to remove a single page.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.UnitsOfMeasurement;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesSyncListener;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.sensor.batelli.models.IndicatorOption;
import com.lorvidex.micoach.sensor.batelli.models.IndicatorType;
import com.lorvidex.micoach.sensor.batelli.models.MetricInfo;
import com.lorvidex.ui.widget.AdidasTextView;
import com.lorvidex.ui.widget.extension.RestorableAdidasIndexableSpinner;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class SettingsMetricsFragment extends RoboFragment {

    /**
     * Static, so every instance shares it. It is re-read from the distance unit preference in each
     * onViewCreated and picks between the metric and the imperial units image of each indicator.
     */
    private static boolean useMetricsUnits = true;

    // elements
    @InjectView(R.id.settings_metrics_imagebutton_single)
    private ImageButton singleLayout;

    @InjectView(R.id.settings_metrics_imagebutton_double)
    private ImageButton doubleLayout;

    @InjectView(R.id.settings_metrics_relativelayout_indicator1)
    private RelativeLayout topIndicator;

    @InjectView(R.id.settings_metrics_relativelayout_indicator2)
    private RelativeLayout bottomIndicator;

    // here will be stored text values from spinner
    @InjectView(R.id.settings_metrics_adidastextcview_indicator1)
    private AdidasTextView topIndicatorText;

    @InjectView(R.id.settings_metrics_imageview_units1)
    private ImageView topIndicatorUnits;

    @InjectView(R.id.settings_metrics_imageview_indicator1)
    private ImageView topIndicatorImage;

    @InjectView(R.id.settings_metrics_adidastextcview_indicator2)
    private AdidasTextView bottomIndicatorText;

    @InjectView(R.id.settings_metrics_imageview_units2)
    private ImageView bottomIndicatorUnits;
    
    @InjectView(R.id.settings_metrics_imageview_indicator2)
    private ImageView bottomIndicatorImage;

    @InjectView(R.id.settings_metrics_adidastextcview_screen_name)
    private AdidasTextView screenName;
    
    @InjectView(R.id.spinner_gone)
    private RestorableAdidasIndexableSpinner<IndicatorOption> spinnerGone;
    
    // local variables
    private MetricInfo metricInfo;
    /**
     * One-based page number shown in the screen name by onResume; it defaults to 1.
     */
    private int orderNumber = 1;

    private final View.OnClickListener layoutSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switchLayout();
        }
    };

    private final View.OnClickListener indicatorsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The clicked slot's view id goes into the spinner's tag, so onItemSelected and
            // convertLayoutFromDualToSingle can tell which slot the choice is for.
            spinnerGone.setTag(view.getId());
            showList();
        }
    };
    
    @Inject
    private LocalSettingsService localSettingsService;

    /**
     * Returns this so calls can be chained. refreshUI draws nothing unless the fragment is
     * visible, so setting the model before the view exists only stores it.
     */
    public SettingsMetricsFragment setMetricInfo(MetricInfo metricInfo) {
        this.metricInfo = metricInfo;
        refreshUI();
        return this;
    }

    public MetricInfo getMetricInfo() {
        return metricInfo;
    }

    /**
     * Chainable like setMetricInfo. The number only reaches the screen name in onResume, not
     * through the refreshUI call here.
     */
    public SettingsMetricsFragment setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
        refreshUI();
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_metrics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topIndicator.setOnClickListener(indicatorsOnClickListener);
        bottomIndicator.setOnClickListener(indicatorsOnClickListener);
        singleLayout.setOnClickListener(layoutSwitchListener);
        doubleLayout.setOnClickListener(layoutSwitchListener);
        // Read on each view creation, so a changed unit preference shows once the view is rebuilt.
        useMetricsUnits = (localSettingsService.getDistanceUnitPreference() == UnitsOfMeasurement.METRIC);
        refreshUI();
    }

    /**
     * Toggles the layout. Going back to SINGLE also sets the bottom slot to EMPTY, so no hidden
     * bottom value is kept. The activity is told about the switch first, then preferences are
     * saved, then the view is redrawn.
     */
    private void switchLayout() {
        if (metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.SINGLE) {
            metricInfo.setLayoutType(MetricInfo.LAYOUT_TYPES.DOUBLE);
        } else {
            metricInfo.setLayoutType(MetricInfo.LAYOUT_TYPES.SINGLE);
            metricInfo.setIndicatorBottom(IndicatorType.EMPTY);
        }
        ((SettingsMetricsActivity)getActivity()).onSwitchLayout();
        requestSaveBatelliPreferences();
        refreshUI();
    }
    
    private void convertLayoutFromDualToSingle() {
        // If the emptied slot is the top one, the bottom indicator moves up before collapsing,
        // because switchLayout clears the bottom slot. For example, top EMPTY and bottom X gives a
        // single page showing X.
        if((Integer) spinnerGone.getTag() == R.id.settings_metrics_relativelayout_indicator1) {
            metricInfo.setIndicatorTop(metricInfo.getIndicatorBottom());
        }
        
        // When reached from deleteOrConvertMetric the layout is DOUBLE, so this call switches it
        // to SINGLE.
        switchLayout();
        refreshUI();
    }

    /**
     * All four refreshes are skipped unless the fragment is visible, so the setters can run before
     * the views are injected.
     */
    private void refreshUI() {
        if (isVisible()) {
            refreshLayoutButtons();
            refreshTopIndicator();
            refreshBottomIndicator();
            refreshActivityButtons();
        }
    }

    private void refreshBottomIndicator() {
        // A type other than EMPTY shows its image, its text and a units image chosen by
        // useMetricsUnits. EMPTY hides the image and units and shows the select prompt instead.
        if (metricInfo.getIndicatorBottom()!= IndicatorType.EMPTY) {
            bottomIndicatorImage.setVisibility(View.VISIBLE);
            bottomIndicatorImage.setImageResource(metricInfo.getIndicatorBottom().getImageId());
            bottomIndicatorText.setText(metricInfo.getIndicatorBottom().getTextId());
            bottomIndicatorUnits.setVisibility(View.VISIBLE);
            if (useMetricsUnits) bottomIndicatorUnits.setImageResource(metricInfo.getIndicatorBottom().getUnitsMetricId());
            else bottomIndicatorUnits.setImageResource(metricInfo.getIndicatorBottom().getUnitsImperialId());
        } else {
            bottomIndicatorImage.setVisibility(View.GONE);
            bottomIndicatorText.setText(R.string.settings_metrics_select);
            bottomIndicatorUnits.setVisibility(View.GONE);
        }
    }

    private void refreshTopIndicator() {
        if (metricInfo.getIndicatorTop() != IndicatorType.EMPTY) {
            topIndicatorImage.setVisibility(View.VISIBLE);
            topIndicatorImage.setImageResource(metricInfo.getIndicatorTop().getImageId());
            topIndicatorText.setText(metricInfo.getIndicatorTop().getTextId());
            topIndicatorUnits.setVisibility(View.VISIBLE);
            if (useMetricsUnits) topIndicatorUnits.setImageResource(metricInfo.getIndicatorTop().getUnitsMetricId());
            else topIndicatorUnits.setImageResource(metricInfo.getIndicatorTop().getUnitsImperialId());
        } else {
            topIndicatorImage.setVisibility(View.GONE);
            topIndicatorText.setText(R.string.settings_metrics_select);
            topIndicatorUnits.setVisibility(View.GONE);
        }
    }

    private void refreshLayoutButtons() {
        if (metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.SINGLE) {
            singleLayout.setImageResource(R.drawable.layout_single_on);
            doubleLayout.setImageResource(R.drawable.layout_double_off);
            // In single layout the bottom slot is hidden, so it cannot be tapped.
            bottomIndicator.setVisibility(View.GONE);
        } else {
            singleLayout.setImageResource(R.drawable.layout_single_off);
            doubleLayout.setImageResource(R.drawable.layout_double_on);
            bottomIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Return all indicator options.
     * @return List<IndicatorOption>
     */
    private List<IndicatorOption> getAllIndicatorOptions() {
        List<IndicatorOption> listIndicatorOption = new ArrayList<IndicatorOption>();
        
        // Adds one option per enum constant in declaration order, so each option's list position
        // equals that constant's ordinal. onItemSelected relies on this to map pos back through
        // IndicatorType.values(). Types whose text id is -1 are labelled with the none string.
        for(IndicatorType indicatorType : IndicatorType.values()) {
            if (isIndicatorEmpty(indicatorType)) {
                listIndicatorOption.add(new IndicatorOption(getResources().getString(R.string.settings_metrics_none)));
            } else {
                listIndicatorOption.add(new IndicatorOption(getResources().getString(indicatorType.getTextId())));
            }
        }
        
        return listIndicatorOption;
    }
    
    /**
     * Return whether the indicator is empty. 
     * Empty means that indicator has text id == -1.
     * @param indicatorType the indicator type to check.
     * @return boolean
     */
    private boolean isIndicatorEmpty(IndicatorType indicatorType) {
        // -1 marks a type with no text resource, which must not be passed to getString.
        return indicatorType.getTextId() == -1;
    }
    
    /*
     * Shows list of metrics.
     */
    private void showList() {
        List<IndicatorOption> listIndicatorOption = getAllIndicatorOptions();
        
        SettingsAdidasIndexableAdapter arrayAdapter = new SettingsAdidasIndexableAdapter(getActivity(),
                listIndicatorOption);
        
        // The adapter and the listener are rebuilt on every tap. performClick opens the spinner's
        // list so the user can pick.
        spinnerGone.setAdapter(arrayAdapter);
        spinnerGone.setOnItemSelectedListener(sliderOnItemSelectedListener); 
        spinnerGone.performClick(); //show the list        
    }

    /**
     * On select item in spinner listener.
     */
    private AdapterView.OnItemSelectedListener sliderOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int indicatorViewId = (Integer)spinnerGone.getTag();
            // pos can index the enum directly because the adapter lists every constant in enum
            // order.
            IndicatorType selectedIndicatorType = IndicatorType.values()[pos];
            
            // EMPTY is never kept as a choice. In double layout the chosen slot is cleared and the
            // page then collapses to single. In single layout deleteOrConvertMetric removes the
            // whole page.
            if(selectedIndicatorType.equals(IndicatorType.EMPTY)) {
                if (metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.DOUBLE) {
                    // The chosen slot is emptied first, so the page collapses onto the other one.
                    setMetric(indicatorViewId, selectedIndicatorType);
                }
                deleteOrConvertMetric();
            } else {
                setMetric(indicatorViewId, selectedIndicatorType);
            }
        }
        
        private void setMetric(int indicatorViewId, IndicatorType selectedIndicatorType) {
            // A tag matching neither slot leaves metricInfo as it is and skips both the refresh
            // and the save.
            switch (indicatorViewId) {
                case R.id.settings_metrics_relativelayout_indicator1: {
                    metricInfo.setIndicatorTop(selectedIndicatorType);
                    break;
                }
                case R.id.settings_metrics_relativelayout_indicator2 : {
                    metricInfo.setIndicatorBottom(selectedIndicatorType);
                    break;
                }
                default: {
                    return;
                }
            }
            
            refreshUI();
            requestSaveBatelliPreferences();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            
        }
    };
    
    /**
     * The host activity is cast to the listener interface. If it does not implement it, a new
     * ClassCastException naming the activity is thrown.
     */
    private void requestSaveBatelliPreferences() {
        BatelliPreferencesSyncListener callback;
        
        try {
           callback = (BatelliPreferencesSyncListener) getActivity();
           // calls the interface method
           callback.saveBatelliPreferences();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity()+
                    " must implement BatelliPreferencesSyncListener");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);        
        // The pager makes a page primary before adding it, when it has no activity yet.
        if (isVisible && isAdded()) {
            refreshActivityButtons();
        }
    }
    
    private void refreshActivityButtons() {
        ((SettingsMetricsActivity) getActivity()).refreshButtons();
    }

    /**
     * Public entry for callers outside. A page whose metricInfo reports invalid is collapsed or
     * removed, by the same path as choosing EMPTY.
     */
    public void validateFragment() {
       if (!metricInfo.isValid()) {
            deleteOrConvertMetric();
       }
    }
    
    /**
     * For a double page, the id of the empty slot is put in the tag so that
     * convertLayoutFromDualToSingle moves the bottom indicator up when the top one is empty. After
     * the collapse the layout is SINGLE, so if validateFragment still finds it invalid, the second
     * pass removes the page and recurses no further.
     */
    private void deleteOrConvertMetric() {
        if(metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.SINGLE) {
            deleteMetric();
        } else {
            spinnerGone.setTag(getEmptyViewIdForDoubleLayout());
            convertLayoutFromDualToSingle();
            validateFragment();
        }
    }

    private void deleteMetric() {
        ((SettingsMetricsActivity)getActivity()).removeFragment(this);
    }

    private int getEmptyViewIdForDoubleLayout() {
        if(metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.SINGLE) {
            throw new IllegalStateException("Metric info has SINGLE layout.");
        }
        
        // Top EMPTY gives the top slot's id. In every other case the bottom slot is treated as the
        // empty one.
        return metricInfo.getIndicatorTop() == IndicatorType.EMPTY ? 
                R.id.settings_metrics_relativelayout_indicator1
                :R.id.settings_metrics_relativelayout_indicator2;
    }

    /**
     * Leaves the spinner with no adapter and no listener until the next tap rebuilds both in
     * showList.
     */
    public void resetSpinner() {
        spinnerGone.setAdapter(null);
        spinnerGone.setOnItemSelectedListener(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Fills the format string with orderNumber as decimal text, for example 3 becomes "3".
        screenName.setText(String.format(getString(R.string.settings_metrics_screen_name), Integer.toString(this.orderNumber)));
    }
}
