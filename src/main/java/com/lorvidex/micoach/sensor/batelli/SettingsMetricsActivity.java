/*
 * Lets the user edit the ordered list of metric screens shown on a device, one pager page per
 * screen, plus a switch that controls the metric-name screen. Saved preferences are read once into
 * metricsList. The activity and its pager adapter share that same list object, so adds made in the
 * adapter and removals made in the activity both change it. The adapter keeps a parallel list of
 * fragments in the same order. Every add, delete or switch change writes the whole list back
 * through saveBatelliPreferences, then refreshes the sync warning and the add and delete buttons;
 * on stop every page is validated, last page first.
 */
package com.lorvidex.micoach.sensor.batelli;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.batelli.BatelliPreferences;
import com.lorvidex.micoach.client.store.domain.batelli.preferences.Metric;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesService;
import com.lorvidex.micoach.persistency.batelli.BatelliPreferencesSyncListener;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensor.batelli.models.DeviceInfo;
import com.lorvidex.micoach.sensor.batelli.models.IndicatorType;
import com.lorvidex.micoach.sensor.batelli.models.MetricInfo;
import com.lorvidex.micoach.sensor.batelli.models.NotificationItem;
import com.lorvidex.micoach.sensor.batelli.models.NotificationType;
import com.lorvidex.micoach.sensor.batelli.ui.NotificationBar;
import com.lorvidex.ui.widget.AdidasTextView;
import com.lorvidex.ui.widget.extension.AdidasSwitch;
import com.lorvidex.ui.widget.extension.base.AdidasRoboActivity;
import com.google.inject.Inject;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * As a BatelliPreferencesSyncListener it exposes saveBatelliPreferences, which the switch, add and
 * delete paths in this class all call after changing the list.
 */
public class SettingsMetricsActivity extends AdidasRoboActivity implements BatelliPreferencesSyncListener {

    /**
     * Device info passed as extra with DEVICE_INTENT_NAME as name
     */
    public static final String DEVICE_INTENT_NAME = "device_intent_name";
    /**
     * Upper bound on screens: adding is refused once 10 pages exist. The same value is the pager's
     * offscreen limit, so no page is ever detached.
     */
    private static final int MAX_PAGE_NUMBER = 10;
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsMetricsActivity.class);
    @InjectView(R.id.settings_metrics_imageview_add) private ImageView addButton;
    @InjectView(R.id.settings_metrics_adidastextview_new) private TextView addTextView;
    @InjectView(R.id.settings_metrics_imageview_delete) private ImageView deleteButton;
    @InjectView(R.id.settings_metrics_adidastextview_delete) private TextView deleteTextView;
    @InjectView(R.id.settings_metrics_viewpager_screens) private ViewPager viewPager;
    @InjectView(R.id.settings_metrics_circlepageindicator_indicator) private CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.settings_metrics_checkbox_show_metrics) private AdidasSwitch showMetrics;
    @InjectView(R.id.settings_metrics_adidastextview_show_metrics) private AdidasTextView showMetricsLabel;
    @InjectView(R.id.SettingsMetrics_NotificationBar_notificationBar) private NotificationBar notificationBar;
    @Inject private BatelliPreferencesService batelliPreferencesService;
    @Inject private BatelliSharedPreferencesHelper preferencesHelper;
    /**
     * May be absent from the intent, in which case showNotification never shows the sync warning.
     */
    @InjectExtra(DEVICE_INTENT_NAME) private DeviceInfo deviceInfo;
    private ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Replaced in initViews by the loaded list, which the adapter then keeps as its own
     * metricsList.
     */
    private List<MetricInfo> metricsList = new ArrayList<MetricInfo>();
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The fragment comes from the adapter's held list, so this resets the spinner on the
            // instance the pager is actually showing.
            SettingsMetricsFragment settingsMetricsFragment = pagerAdapter.getItem(position);
            settingsMetricsFragment.resetSpinner();
        }
    };

    private final CompoundButton.OnCheckedChangeListener showMetricsCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any toggle saves the full preferences, the current screen list included, not just
            // the switch value.
            saveBatelliPreferences();
        }
    };
    private final View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Deletes the page currently shown; removeFragment refuses when only one page is left.
            removeFragment(pagerAdapter.getItem(viewPager.getCurrentItem()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_metrics);
        enableActionBarBack();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotification();
        refreshButtons();
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, so the fragments are validated before the fragment manager
        // stops them.
        validateFragments();
        super.onStop();
    }

    private void validateFragments() {
        // Backwards, so that a page removed here moves no page past the loop.
        for (int i = pagerAdapter.getCount() - 1; i >= 0; i--) {
            SettingsMetricsFragment fragment = pagerAdapter.getItem(i);
            fragment.validateFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The Up arrow simply finishes this activity.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void enableActionBarBack() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and the Up setup is
        // then skipped.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {

        // The adapter stores this exact list object, so later changes made by either side are seen
        // by the other.
        metricsList = getSavedMetricsList();
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), metricsList);
        viewPager.setAdapter(pagerAdapter);
        // Every page stays attached, so that each can be validated and mended on stop.
        viewPager.setOffscreenPageLimit(MAX_PAGE_NUMBER);

        circlePageIndicator.setFillColor(getResources().getColor(R.color.circle_page_indicator_selected));
        circlePageIndicator.setStrokeColor(getResources().getColor(R.color.circle_page_indicator_unselected));
        circlePageIndicator.setViewPager(viewPager);
        // The listener goes on the indicator because setViewPager makes the indicator the pager's
        // own page listener, and the indicator forwards page changes to it.
        circlePageIndicator.setOnPageChangeListener(onPageChangeListener);

        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not trigger a save.
        showMetrics.setChecked(batelliPreferencesService.loadPreferences().isEnableMetricsNameScreen());
        showMetrics.setOnCheckedChangeListener(showMetricsCheckedListener);

        // Each call builds a new listener instance; the label and the image both start the same
        // add action.
        addTextView.setOnClickListener(pagerAdapter.getOnAddButtonClickListener());
        addButton.setOnClickListener(pagerAdapter.getOnAddButtonClickListener());

        deleteTextView.setOnClickListener(deleteOnClickListener);
        deleteButton.setOnClickListener(deleteOnClickListener);
        // Sets the initial switch enablement, warning and button states.
        onSwitchLayout();
    }

    /**
     * The switch and its label are enabled only if at least one screen has a DOUBLE layout; with
     * no screens, or only SINGLE ones, both stay disabled.
     */
    void onSwitchLayout() {
        showMetrics.setEnabled(false);
        showMetricsLabel.setEnabled(false);
        for (MetricInfo mi : metricsList) {
            if (mi.getLayoutType() == MetricInfo.LAYOUT_TYPES.DOUBLE) {
                showMetrics.setEnabled(true);
                showMetricsLabel.setEnabled(true);
                break;
            }
        }
        showNotification();
        refreshButtons();
    }

    void removeFragment(SettingsMetricsFragment fragment) {
        // Keeps at least one screen. The list entry is removed before saving so the saved list
        // already excludes it, and notifyDataSetChanged runs last so the pager rebuilds from the
        // shrunk lists.
        if (metricsList.size() > 1) {
            metricsList.remove(fragment.getMetricInfo());
            pagerAdapter.removeFragment(fragment);
            saveBatelliPreferences();
            pagerAdapter.notifyDataSetChanged();
        }
        // Runs even when the delete was refused, so the switch and buttons are always brought up
        // to date.
        onSwitchLayout();
    }

    /**
     * Only ever sets a warning; if there is no device or the helper is not dirty, the bar is left
     * as it was.
     */
    private void showNotification() {
        if (deviceInfo != null) {
            if (preferencesHelper.isDirty()) {
                String notiftext = getString(R.string.notification_bar_sync_dev, deviceInfo.getName());
                NotificationItem notificationItem = new NotificationItem(NotificationType.WARNING, notiftext);

                notificationBar.setNotificationItem(notificationItem);
            }
        }
    }

    /** (non-Javadoc)
     * @see com.lorvidex.micoach.persistency.batelli.BatelliPreferencesSyncListener#saveBatelliPreferences() */
    @Override
    public void saveBatelliPreferences() {
        // Starts from the stored preferences, so only the screen list and the name-screen flag are
        // replaced and all other fields keep their stored values.
        BatelliPreferences batelliPreferences = batelliPreferencesService.loadPreferences();
        batelliPreferences.setDisplayedMetrics(convertList(metricsList));
        batelliPreferences.setEnableMetricsNameScreen(showMetrics.isChecked());

        // Saved without marking the preferences dirty; the helper is then told separately that
        // settings changed.
        batelliPreferencesService.savePreferencesWithoutSetDirty(batelliPreferences);
        preferencesHelper.setSettingsChanged();
        LOGGER.debug("Batteli preferences saved.");
        showNotification();
    }

    /**
     * Rebuilds pages from stored metrics: a simple metric becomes a SINGLE page with an EMPTY
     * bottom slot, any other becomes a DOUBLE page with both slots converted through
     * IndicatorType.fromValue.
     */
    private List<MetricInfo> getSavedMetricsList() {
        List<Metric> list = batelliPreferencesService.loadPreferences().getDisplayedMetrics();
        List<MetricInfo> ret = new ArrayList<MetricInfo>();

        for (Metric metric : list) {
            if (metric.isSimple()) {
                ret.add(new MetricInfo(MetricInfo.LAYOUT_TYPES.SINGLE, IndicatorType.fromValue(metric.getMetricA()), IndicatorType.EMPTY));
            }
            else {
                ret.add(new MetricInfo(MetricInfo.LAYOUT_TYPES.DOUBLE, IndicatorType.fromValue(metric.getMetricA()), IndicatorType.fromValue(metric
                        .getMetricB())));
            }
        }

        return ret;
    }

    /**
     * Inverse of getSavedMetricsList. A SINGLE page keeps only its top indicator, so a bottom
     * value is dropped; a layout type other than SINGLE or DOUBLE adds no entry.
     */
    private List<Metric> convertList(List<MetricInfo> list) {
        List<Metric> ret = new ArrayList<Metric>();
        for (MetricInfo item : list) {
            switch (item.getLayoutType()) {
                case SINGLE:
                    ret.add(new Metric(item.getIndicatorTop().getSimpleMetric()));
                    break;
                case DOUBLE:
                    ret.add(new Metric(item.getIndicatorTop().getSimpleMetric(), item.getIndicatorBottom().getSimpleMetric()));
                    break;
            }

        }
        return ret;
    }

    public boolean isAddButtonEnabled() {
        // All three must hold. For example, with 3 complete pages and page index 1 showing,
        // isLastFragment is false, so the button stays disabled until the user moves to index 2.
        return checkPageNumber() && !hasEmptyAnywhere() && isLastFragment();
    }

    private boolean isLastFragment() {
        return viewPager.getCurrentItem() == pagerAdapter.getCount() - 1;
    }

    private boolean checkPageNumber() {
        // A null list counts as zero pages.
        return (metricsList == null ? 0 : metricsList.size()) < MAX_PAGE_NUMBER;
    }

    /**
     * A SINGLE page counts as empty only when both slots are EMPTY, and a DOUBLE page when either
     * slot is EMPTY. A SINGLE page whose bottom slot is not EMPTY is never flagged.
     */
    public boolean hasEmptyAnywhere() {
        boolean ret = false;
        for (MetricInfo metricInfo : metricsList) {
            if (metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.SINGLE && metricInfo.getIndicatorBottom() == IndicatorType.EMPTY) {
                if (metricInfo.getIndicatorTop() == IndicatorType.EMPTY) {
                    ret = true;
                    break;
                }
            }
            else if (metricInfo.getLayoutType() == MetricInfo.LAYOUT_TYPES.DOUBLE) {
                if (metricInfo.getIndicatorTop() == IndicatorType.EMPTY || metricInfo.getIndicatorBottom() == IndicatorType.EMPTY) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Disabling swaps the image and removes the click listeners rather than calling setEnabled, so
     * the views still look and receive touches as before.
     */
    private void setEnabledAddButton(boolean enabled) {
        if (addButton != null) {
            if (enabled) {
                addButton.setImageResource(R.drawable.btn_fitsmart_layout_add);
                addButton.setOnClickListener(pagerAdapter.getOnAddButtonClickListener());
                addTextView.setOnClickListener(pagerAdapter.getOnAddButtonClickListener());
            }
            else {
                addButton.setImageResource(R.drawable.btn_fitsmart_layout_add_disabled);
                addButton.setOnClickListener(null);
                addTextView.setOnClickListener(null);
            }
        }
    }

    /**
     * Only the image changes here; the click listener stays set, and removeFragment's own size
     * check is what stops the last page from being deleted.
     */
    private void updateDeleteButtonState() {
        if (deleteButton != null) {
            boolean enabled = pagerAdapter.getCount() > 1;
            deleteButton.setImageResource(enabled ? R.drawable.btn_fitsmart_layout_delete : R.drawable.btn_fitsmart_layout_delete_disabled);
        }
    }

    public void refreshButtons() {
        setEnabledAddButton(isAddButtonEnabled());
        updateDeleteButtonState();
    }

    /**
     * Holds its own fragment instances instead of creating them in getItem, so the activity can
     * reach any page's fragment by position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept in the same order as metricsList; each fragment carries the MetricInfo at the same
         * index.
         */
        private final List<SettingsMetricsFragment> fragmentList = new ArrayList<SettingsMetricsFragment>();
        private final List<MetricInfo> metricsList;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<MetricInfo> metricsList) {
            super(fm);
            this.metricsList = metricsList;
            for (int i = 0; i < metricsList.size(); i++) {
                // Order numbers are 1-based: the page at index 0 gets 1.
                fragmentList.add(new SettingsMetricsFragment().setMetricInfo(metricsList.get(i)).setOrderNumber(i + 1));
            }
        }

        private View.OnClickListener getOnAddButtonClickListener() {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fragment count matches metricsList, so this is the same 10-page cap that
                    // checkPageNumber applies.
                    if (fragmentList.size() < MAX_PAGE_NUMBER) {
                        MetricInfo metricInfo = new MetricInfo(MetricInfo.LAYOUT_TYPES.SINGLE, IndicatorType.EMPTY, IndicatorType.EMPTY);

                        metricsList.add(metricInfo);
                        // Order number equals the new list size, so a fourth page added to three
                        // gets 4.
                        fragmentList.add(new SettingsMetricsFragment().setMetricInfo(metricInfo).setOrderNumber(metricsList.size()));
                        notifyDataSetChanged();
                        // Jumps to the new page, which makes it the last one as isAddButtonEnabled
                        // requires.
                        viewPager.setCurrentItem(getCount() - 1);
                        saveBatelliPreferences();
                        // The new page is SINGLE with both slots EMPTY, so hasEmptyAnywhere is now
                        // true and the add button becomes disabled until the page is filled.
                        refreshButtons();
                    }
                }
            };
        }

        @Override
        public SettingsMetricsFragment getItem(int position) {
            // Returns the held instance; an index outside 0 to getCount() - 1 throws from the
            // list.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void removeFragment(SettingsMetricsFragment fragment) {
            if (fragmentList.size() > 1) {
                int position = fragmentList.indexOf(fragment);
                fragmentList.remove(fragment);
                // Renumbers only the pages from the removed index on. Removing index 1 of pages
                // numbered 1, 2, 3 leaves two pages, and the former third is renumbered to 2.
                reIndexFragmentsFromPosition(position);
                refreshButtons();
            }
        }

        private void reIndexFragmentsFromPosition(int position) {
            for (int i = position; i < fragmentList.size(); i++) {
                fragmentList.get(i).setOrderNumber(i + 1);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every fragment as gone makes notifyDataSetChanged drop and re-add all
            // pages, so positions stay correct after a page is removed from the middle.
            return POSITION_NONE;
        }

    }
}
