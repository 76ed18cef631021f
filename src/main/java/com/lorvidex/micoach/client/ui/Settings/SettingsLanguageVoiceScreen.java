/*
 * Lists the language and the media storage rows; a click on the storage row opens a single-choice
 * dialog. Picking a different storage stores it first, then starts the progress dialog with the
 * copy-media task for result. If the result is not RESULT_OK, onActivityResult puts the previous
 * stored value back and shows why. In every case it relabels the storage row and tells the list's
 * adapter to redraw.
 */
package com.lorvidex.micoach.client.ui.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.user.MediaStorageLocation;
import com.lorvidex.micoach.client.ui.common.AdidasProgressDialog;
import com.lorvidex.micoach.client.ui.common.CustomAlertDialog;
import com.lorvidex.micoach.client.ui.common.listitems.TwoLineListItem;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;

/**
 * The app's language and where the coach's voice media are kept. Choosing another storage stores
 * it and moves the media there in the progress dialog; when the move fails the old storage is
 * kept.
 */
public class SettingsLanguageVoiceScreen extends SettingsListScreen {

    private static final int REQUEST_CODE_MOVE_MEDIA = 1;

    /** The storages offered, in the chooser's order. */
    private static final MediaStorageLocation[] STORAGES = {MediaStorageLocation.INTERNAL,
        MediaStorageLocation.SD_CARD};

    @Inject
    private LocalSettingsService localSettingsService;

    private TwoLineListItem storageItem;

    /**
     * Raw stored location before the latest change, possibly UNSPECIFIED, so a failed move
     * restores exactly what was there.
     */
    private MediaStorageLocation previousStorage;

    @Override
    protected void addListItems() {
        listItems.add(new TwoLineListItem(R.string.kSettingsLanguageStr, R.string.kLanguageNameStr, true, false));
        storageItem = new TwoLineListItem(R.string.kSettingsMediaStorageStr, storageLabel(), true, true) {
            @Override
            public void OnClick(View v) {
                chooseStorage();
            }
        };
        listItems.add(storageItem);
    }

    private MediaStorageLocation currentStorage() {
        MediaStorageLocation location = localSettingsService.getMediaStorageLocation();
        // An unset location counts as internal, so the row then shows Internal and the chooser has
        // it checked.
        return location == MediaStorageLocation.UNSPECIFIED ? MediaStorageLocation.INTERNAL : location;
    }

    private int storageLabel() {
        return currentStorage() == MediaStorageLocation.SD_CARD ? R.string.kMediaSDCardStr : R.string.kMediaInternalStr;
    }

    private void chooseStorage() {
        // Label order must match STORAGES: the dialog reports the picked index, and
        // STORAGES[which] turns it back into a location, 0 internal and 1 SD card.
        CharSequence[] labels = {getString(R.string.kMediaInternalStr), getString(R.string.kMediaSDCardStr)};
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(R.string.kSettingsMediaStorageStr);
        // The checked item uses the same mapping: 1 when the SD card is current, else 0.
        builder.setSingleChoiceItems(labels, currentStorage() == MediaStorageLocation.SD_CARD ? 1 : 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveMediaTo(STORAGES[which]);
                    }
                }, true);
        builder.show();
    }

    private void moveMediaTo(MediaStorageLocation location) {
        // Picking the current storage does nothing. With nothing stored, picking Internal also
        // returns here, because currentStorage maps UNSPECIFIED to INTERNAL.
        if (location == currentStorage()) {
            return;
        }
        previousStorage = localSettingsService.getMediaStorageLocation();
        localSettingsService.setMediaStorageLocation(location);
        Intent intent = new Intent(this, AdidasProgressDialog.class);
        intent.putExtra(AdidasProgressDialog.s_runtask, AdidasProgressDialog.COPY_MEDIA);
        intent.putExtra(AdidasProgressDialog.s_oneLineMessageId, R.string.kMediaMovingStr);
        intent.putExtra(AdidasProgressDialog.s_mainMessageId, R.string.kSettingsMediaStorageStr);
        startActivityForResult(intent, REQUEST_CODE_MOVE_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MOVE_MEDIA) {
            if (resultCode != RESULT_OK) {
                localSettingsService.setMediaStorageLocation(previousStorage);
                // The result code picks the message: kNoSDCard gets the no-SD-card text, and any
                // other non-OK result, including a cancel, gets the move-failed text.
                CustomAlertDialog.ShowSimpleOkMessage(this, resultCode == AdidasProgressDialog.kNoSDCard
                        ? R.string.kMediaNoSDCardStr : R.string.kMediaMoveFailedStr);
            }
            // Runs after success and failure alike; after a failure the label comes from the
            // restored setting, so the row shows the old storage again.
            storageItem.m_NormalTextId = storageLabel();
            ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }
    }
}
