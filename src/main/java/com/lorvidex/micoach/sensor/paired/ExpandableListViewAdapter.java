/*
 * Backs an expandable list of paired sensors: each group row is a SensorDisplay built from a
 * Sensor by the injected factory, and its children are that display's options. A single
 * isSyncProgress flag is shared by all rows. getGroupView sets it from a Batelli display's
 * progress, prepareSyncButton reads it to pick the button icon and the click action, and
 * startBatelliSync, cancelledSync and stopSync change it. Callers push progress, messages, battery
 * and values per sensor, matched by address. Each successful update calls notifyDataSetChanged,
 * which drops the refresh while the swipe listener reports a swipe.
 */
package com.lorvidex.micoach.sensor.paired;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.service.LanguageCodeProvider;
import com.lorvidex.micoach.client.ui.common.SwipeableExpandableListView;
import com.lorvidex.micoach.persistency.batelli.BatelliSharedPreferencesHelper;
import com.lorvidex.micoach.sensor.batelli.sync.BatelliSyncServiceHelper;
import com.lorvidex.micoach.sensor.display.BatelliDisplay;
import com.lorvidex.micoach.sensor.display.SensorDisplay;
import com.lorvidex.micoach.sensor.display.SensorDisplayFactory;
import com.lorvidex.micoach.sensor.display.SensorType;
import com.lorvidex.micoach.sensors.sensor.ProvidedService;
import com.lorvidex.micoach.sensors.sensor.Sensor;
import com.lorvidex.ui.widget.AdidasTextView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final static Logger LOGGER = LoggerFactory.getLogger(ExpandableListViewAdapter.class);

    @Inject
    private LanguageCodeProvider languageCodeProvider;

    @Inject
    private SensorDisplayFactory sensorDisplayFactory;

    /**
     * Caches a group row's child views so findViewById runs once per inflated row; the holder is
     * stored as the row's tag and read back when the row is recycled.
     */
    public static class GroupViewHolderItem {

        View separatorView;

        ImageView deviceImageView;

        AdidasTextView deviceNameTextView;

        AdidasTextView lastSyncTextView;

        AdidasTextView progressTextView;

        ImageButton syncButton;

        ProgressBar progressBar;
    }

    /**
     * Child-row counterpart of GroupViewHolderItem, stored as the child view's tag.
     */
    public static class ChildViewHolderItem {

        AdidasTextView optionsTextView;

        AdidasTextView valueTextView;

        View separatorView;

        ImageView triangleImageView;
    }

    private LayoutInflater layoutInflater;

    private Context context;

    private ArrayList<SensorDisplay> sensorDisplayList;

    private BatelliSharedPreferencesHelper batelliPreferences;

    /**
     * One flag for the whole adapter, not one per sensor. The last Batelli row bound in
     * getGroupView overwrites it, and the sync button reads it when clicked, not when bound.
     */
    private boolean isSyncProgress;

    /**
     * Dereferenced on every notifyDataSetChanged call, so the constructor must receive a non-null
     * listener.
     */
    private SwipeableExpandableListView.SwipeStateListener swipeStateListener;

    private AdapterInterface adapterInterface;

    public ExpandableListViewAdapter(Context context, List<Sensor> pairedDeviceList,
            BatelliSharedPreferencesHelper batelliPreferences, AdapterInterface adapterInterface,
            SwipeableExpandableListView.SwipeStateListener swipeStateListener) {
        // Member injection must come first: the loop below calls sensorDisplayFactory, which is
        // null until injected.
        RoboGuice.getInjector(context).injectMembers(this);
        this.batelliPreferences = batelliPreferences;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.adapterInterface = adapterInterface;

        // One display per paired sensor, in the same order, so group position i matches
        // pairedDeviceList index i.
        sensorDisplayList = new ArrayList<SensorDisplay>();

        for (Sensor sensor : pairedDeviceList) {
            sensorDisplayList.add(sensorDisplayFactory.createSensorDisplay(sensor));
        }

        this.swipeStateListener = swipeStateListener;
    }

    @Override
    public int getGroupCount() {
        return sensorDisplayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sensorDisplayList.get(groupPosition).getOptionCount();
    }

    @Override
    public SensorDisplay getGroup(int groupPosition) {
        return sensorDisplayList.get(groupPosition);
    }

    @Override
    public Sensor getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and insertSensor and removeSensorFromAdapter shift positions,
        // so the ids are not stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolderItem viewHolderItem = null;

        // A null convertView means a fresh row, so it is inflated and its holder is built;
        // otherwise the recycled row's holder is reused and every field below is reset, so no
        // state from the previous sensor remains.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_paired_device, parent, false);
            viewHolderItem = new GroupViewHolderItem();
            viewHolderItem.deviceImageView = (ImageView) convertView
                    .findViewById(R.id.paired_device_ImageView_deviceImage);
            viewHolderItem.deviceNameTextView = (AdidasTextView) convertView
                    .findViewById(R.id.paired_device_AdidasTextView_deviceName);
            viewHolderItem.lastSyncTextView = (AdidasTextView) convertView
                    .findViewById(R.id.paired_device_AdidasTextView_lastSync);
            viewHolderItem.syncButton = (ImageButton) convertView
                    .findViewById(R.id.paired_device_refresh_ImageButton);
            viewHolderItem.progressTextView = (AdidasTextView) convertView
                    .findViewById(R.id.paired_device_AdidasTextView_progress_message);
            viewHolderItem.progressBar = (ProgressBar) convertView.findViewById(R.id.device_item_progress);
            viewHolderItem.separatorView = convertView.findViewById(R.id.paired_device_header_View_separator);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (GroupViewHolderItem) convertView.getTag();
        }
        SensorDisplay sensorDisplay = sensorDisplayList.get(groupPosition);

        Sensor sensor = sensorDisplay.getSensor();

        // The separator under the header is hidden while the group is expanded and shown while it
        // is collapsed.
        viewHolderItem.separatorView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        viewHolderItem.deviceImageView.setImageResource(sensorDisplay.getDeviceImageResource());

        viewHolderItem.deviceNameTextView.setText(sensorDisplay.getName());

        // The single-line text is tried first. If its painted width exceeds the view's width, it
        // is replaced by the two-line version. A null result (not Batelli, or no stored date)
        // hides the line.
        SpannableString lastSyncDate = getBatelliSyncDateString(sensor, false);

        if (null != lastSyncDate) {
            viewHolderItem.lastSyncTextView.setVisibility(View.VISIBLE);
            viewHolderItem.lastSyncTextView.setText(lastSyncDate);
            if (isTooLarge(viewHolderItem.lastSyncTextView, lastSyncDate.toString())) {
                viewHolderItem.lastSyncTextView.setText(getBatelliSyncDateString(sensor, true));
            }
        } else {
            viewHolderItem.lastSyncTextView.setVisibility(View.GONE);
        }

        if (sensorDisplay instanceof BatelliDisplay) {
            BatelliDisplay batelliDisplay = (BatelliDisplay) sensorDisplay;

            // A value of -1 or less means no sync, and the bar is hidden. Values 0 and 100 show an
            // indeterminate bar; values 1 to 99 show a determinate one, so 42 sets the bar to 42.
            if (batelliDisplay.getSyncProgress() > -1) {
                viewHolderItem.progressBar.setVisibility(View.VISIBLE);
                if (batelliDisplay.getSyncProgress() == 0 || batelliDisplay.getSyncProgress() == 100) {
                    viewHolderItem.progressBar.setIndeterminate(true);
                } else {
                    viewHolderItem.progressBar.setProgress(batelliDisplay.getSyncProgress());
                    viewHolderItem.progressBar.setIndeterminate(false);
                }

                // This writes the shared flag, so binding another Batelli row later can change it
                // again.
                isSyncProgress = true;
            } else {
                viewHolderItem.progressBar.setVisibility(View.GONE);

                isSyncProgress = false;
            }

            // The progress message row is shown only for a non-empty message, in the color stored
            // with that message.
            if (!TextUtils.isEmpty(batelliDisplay.getProgressMessage())) {
                viewHolderItem.progressTextView.setVisibility(View.VISIBLE);
                viewHolderItem.progressTextView.setTextColor(batelliDisplay.getProgressMessageColor());
                viewHolderItem.progressTextView.setText(batelliDisplay.getProgressMessage());
            } else {
                viewHolderItem.progressTextView.setVisibility(View.GONE);
            }
        } else {
            viewHolderItem.progressBar.setVisibility(View.GONE);

            viewHolderItem.progressTextView.setVisibility(View.GONE);
        }

        // Must run after the block above, because the button reads the isSyncProgress value just
        // set.
        prepareSyncButton(sensor, viewHolderItem.syncButton, groupPosition);

        return convertView;
    }

    /**
     * Indicates if the view's max-for-paint width is greater than its width.
     * @param view Any view on which paint.measureText() can be called.
     * @param text The text contained by the view which will be measured.
     * @return true if the view's max-for-paint width is greater than its width.
     */
    private boolean isTooLarge(TextView view, String text) {
        float paintWidth = view.getPaint().measureText(text);
        // A zero measured width means the view has not been laid out yet. Measuring with
        // UNSPECIFIED lets it take its preferred size, so there is a width to compare against.
        if (0 == view.getMeasuredWidth()) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return paintWidth > view.getMeasuredWidth();
    }

    private void prepareSyncButton(final Sensor sensor, ImageButton syncButton, final int position) {

        // Only sensors that provide the Batelli service show the button. While syncing it shows
        // the remove icon, and otherwise the sync icon.
        if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
            syncButton.setVisibility(View.VISIBLE);
            if (isSyncProgress) {
                syncButton.setImageResource(R.drawable.ic_action_content_remove);
            } else {
                syncButton.setImageResource(R.drawable.paired_devices_sync);
            }
        } else {
            syncButton.setVisibility(View.GONE);
        }

        // A focusable child in a list row takes clicks away from the row itself, so the button is
        // made non-focusable to keep group expansion working.
        syncButton.setFocusable(false);

        // The flag is checked at click time. A click during a sync cancels the sync for the sensor
        // at this position; otherwise the callback starts a sync.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSyncProgress) {
                    stopSync(position);
                } else {
                    adapterInterface.syncButtonPressed();
                }
            }
        });
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildViewHolderItem viewHolder;

        if (convertView == null) {
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // context or child rows throw ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.paired_devices_fragment_childview, parent, false);

            viewHolder = new ChildViewHolderItem();
            viewHolder.optionsTextView = (AdidasTextView) convertView
                    .findViewById(R.id.paired_device_child_AdidasTextView_option);
            viewHolder.valueTextView = (AdidasTextView) convertView
                    .findViewById(R.id.paired_device_child_AdidasTextView_value);
            viewHolder.separatorView = convertView.findViewById(R.id.paired_device_View_separator);
            viewHolder.triangleImageView = (ImageView) convertView.findViewById(R.id.paired_device_ImageView_triangle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolderItem) convertView.getTag();
        }

        SensorDisplay sensorDisplay = sensorDisplayList.get(groupPosition);
        Sensor sensor = sensorDisplay.getSensor();

        // Each option is a string resource id, and its value is already a formatted string.
        int optionId = sensorDisplay.getOption(childPosition);

        String option = context.getString(optionId);
        String value = sensorDisplay.getOptionValue(childPosition);

        // Batelli sensors get the selectable background, and their workouts_on label is formatted
        // with the sensor's name. Other sensors get the disabled color.
        if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {
            convertView.setBackgroundResource(R.drawable.paired_device_child_view_selector);

            if (optionId == R.string.workouts_on) {
                option = context.getString(optionId, sensor.getName());
            }
        } else {
            convertView.setBackgroundResource(R.color.performance_light_disabled);
        }

        viewHolder.optionsTextView.setText(option);
        viewHolder.valueTextView.setText(value);

        // The first child shows the triangle under the header and no separator; every later child
        // shows a separator instead.
        if (childPosition == 0) {
            viewHolder.separatorView.setVisibility(View.GONE);
            viewHolder.triangleImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separatorView.setVisibility(View.VISIBLE);
            viewHolder.triangleImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This returns null for paired devices other than BATELLI_SERVICE, and when no sync date is stored.
     */
    private SpannableString getBatelliSyncDateString(Sensor sensor, boolean isMultiline) {

        SpannableString syncString = null;

        if (sensor.getProvidedServices().contains(ProvidedService.BATELLI_SERVICE)) {

            long lastSync = batelliPreferences.getCleanDate();
            long currentTimeUtc = System.currentTimeMillis();

            if (lastSync > 0) {

                String syncDate;

                if ((System.currentTimeMillis() - lastSync) < DateUtils.MINUTE_IN_MILLIS) {
                    syncDate = context.getString(R.string.just_now);
                } else {
                    syncDate = DateUtils.getRelativeTimeSpanString(lastSync, currentTimeUtc, 0).toString();
                }

                if (isMultiline) {
                    syncString = new SpannableString(context.getString(R.string.last_sync) + "\n" + syncDate);
                } else {
                    syncString = new SpannableString(context.getString(R.string.last_sync) + " " + syncDate);
                }

                // The span runs from 0 to the label's length, so only the last_sync prefix turns
                // grey and the date keeps the view's color.
                syncString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grayhint)), 0, // start
                        context.getString(R.string.last_sync).length(), // end
                        0);

            }
        }

        return syncString;
    }

    /**
     * Works only while the flag is set. It clears the flag and sends a cancel request for the
     * sensor at that group position. It does not refresh the list itself.
     */
    private void stopSync(int groupPosition) {
        if (isSyncProgress) {
            isSyncProgress = false;

            Sensor sensor = getGroup(groupPosition).getSensor();
            BatelliSyncServiceHelper.sendCancelSyncRequest(context, sensor);
        }
    }

    /**
     * Clears the shared flag and redraws, so every sync button shows the sync icon again.
     */
    public void cancelledSync() {
        isSyncProgress = false;
        notifyDataSetChanged();
    }

    /**
     * updates UI irrespective of the sensor
     */
    public void startBatelliSync() {
        // Sets the shared flag for every row and redraws, so the buttons show the cancel icon
        // before any progress arrives.
        isSyncProgress = true;
        notifyDataSetChanged();
    }

    public void updateSyncProgress(Sensor sensor, int progress) {

        // The matched display must be a BatelliDisplay, or the cast throws. A null result passes
        // the cast and the update is skipped.
        BatelliDisplay batelliItem = (BatelliDisplay) getSensorDisplay(sensor);

        if (null != batelliItem) {
            batelliItem.setSyncProgress(progress);

            notifyDataSetChanged();
        }
    }

    public void updateProgressMessage(Sensor sensor, String progressMessage) {
        // The message color defaults to grayhint.
        updateProgressMessage(sensor, progressMessage, context.getResources().getColor(R.color.grayhint));
    }

    public void updateProgressMessage(Sensor sensor, String progressMessage, int textColor) {

        BatelliDisplay batelliItem = (BatelliDisplay) getSensorDisplay(sensor);

        if (null != batelliItem) {
            batelliItem.setProgressMessage(progressMessage);
            batelliItem.setProgressMessageColor(textColor);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no display matches the sensor's address.
     */
    public void updateBattery(Sensor sensor, int batteryLevel) {

        SensorDisplay sensorItem = getSensorDisplay(sensor);

        if (null != sensorItem) {
            sensorItem.setBattery(batteryLevel);
            notifyDataSetChanged();
        }

    }

    /**
     * Same lookup as updateBattery. A sensor that is not listed is ignored without a redraw.
     */
    public void updateValue(Sensor sensor, float value) {

        SensorDisplay sensorItem = getSensorDisplay(sensor);

        if (null != sensorItem) {
            sensorItem.setValue(value);
            notifyDataSetChanged();
        }
    }

    public SensorDisplay getSensorDisplay(Sensor sensor) {

        // Linear search that stops at the first display with an equal address, so with duplicate
        // addresses the earlier one wins. Returns null when none matches.
        Iterator<SensorDisplay> iterator = sensorDisplayList.iterator();

        SensorDisplay foundSensorDisplay = null;

        while (foundSensorDisplay == null && iterator.hasNext()) {
            SensorDisplay sensorDisplay = iterator.next();

            // Sensors are matched by their address
            if (sensorDisplay.getSensor().getAddress().equals(sensor.getAddress())) {
                foundSensorDisplay = sensorDisplay;
            }
        }

        return foundSensorDisplay;
    }

    /**
     * The loop does not break, so it returns the last matching index. With matches at 1 and 3 the
     * result is 3, and -1 means no match.
     */
    public int getSensorPosition(SensorType sensorType) {

        int finalIndex = -1;

        for (int i = 0; i < sensorDisplayList.size(); i++) {

            SensorType foundSensorType = SensorType.getSensorType(sensorDisplayList.get(i).getSensor());

            if (foundSensorType.equals(sensorType)) {
                finalIndex = i;
            }
        }

        return finalIndex;
    }

    public void removeSensorFromAdapter(Sensor sensor) {
        // Removes the display found by address. The list is redrawn whether or not anything was
        // removed.
        sensorDisplayList.remove(getSensorDisplay(sensor));
        notifyDataSetChanged();
    }

    public void insertSensor(Sensor sensor, int position) {
        // The position must be between 0 and the current size inclusive, or ArrayList throws
        // IndexOutOfBoundsException.
        sensorDisplayList.add(position, sensorDisplayFactory.createSensorDisplay(sensor));
        notifyDataSetChanged();
    }

    /**
     *  This override makes sure to refresh list view only when not swiping.
     */
    @Override
    public void notifyDataSetChanged() {
        // A refresh requested mid-swipe is dropped, not queued. Data already changed in
        // sensorDisplayList shows up on the next refresh that arrives when no swipe is in
        // progress.
        if (swipeStateListener.isSwiping()) {
            LOGGER.debug("Received notifyDataSetChanged(), but swipe is in progress, drop the event.");
        } else {
            super.notifyDataSetChanged();
        }
    }


    /**
     * Reports the shared flag, which applies to the adapter as a whole and not to one sensor.
     */
    public boolean isSyncInProgress() {
        return isSyncProgress;
    }
}
