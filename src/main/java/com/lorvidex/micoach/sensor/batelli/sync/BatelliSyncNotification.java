/*
 * Turns the sync service's message codes into one status-bar notification. The service sends its
 * messages to the Messenger, whose handler runs show on the main looper. show picks a text and
 * whether the notification is ongoing. Running states stay ongoing, while end states can be swiped
 * away and cancel on tap. A code with no text leaves the shown notification as it is. Every state
 * is posted under the same id, so each one replaces the one before until dismissNotification
 * cancels it.
 */
package com.lorvidex.micoach.sensor.batelli.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;

/**
 * Shows the sync service's state in a status-bar notification: the service sends it each of its
 * messages. Running states stay until the next one; an end can be swiped away.
 */
public class BatelliSyncNotification {

    private static final int NOTIFICATION_ID = 1001;

    private static final String CHANNEL_ID = "batelli_sync";

    private final Context context;

    private final Messenger notificationMessenger;

    /**
     * Creates the notification.
     *
     * @param context a context of the app
     */
    @Inject
    public BatelliSyncNotification(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so show runs there whatever thread the service
        // sends from. arg1 carries a count that only code 17 uses.
        notificationMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                show(msg.what, msg.arg1);
            }
        });
    }

    /**
     * @return the messenger the service sends its messages to
     */
    public Messenger getNotificationMessenger() {
        return notificationMessenger;
    }

    /**
     * Takes the notification away.
     */
    public void dismissNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    private void show(int code, int count) {
        String text;
        // Codes follow SyncServiceMessageHandler: 5 and 10 mean connecting, 6 syncing, 17
        // downloaded, 14 and 21 firmware updating, and 12 restarting. Every other code is an end
        // state or shows nothing.
        boolean ongoing = true;
        switch (code) {
            case 5:
            case 10:
                text = context.getString(R.string.sync_notification_connecting);
                break;
            case 6:
                text = context.getString(R.string.sync_notification_syncing);
                break;
            case 17:
                // count is the message's arg1, the number of workouts downloaded, and it is filled
                // into the string.
                text = context.getString(R.string.sync_notification_downloaded, count);
                break;
            case 14:
            case 21:
                text = context.getString(R.string.sync_notification_firmware_updating);
                break;
            case 12:
                text = context.getString(R.string.sync_notification_firmware_restarting);
                break;
            default:
                ongoing = false;
                text = getEndText(code);
                break;
        }
        // A null text, as for code 4 progress or code 20, posts nothing, so the last state shown
        // stays up.
        if (text != null) {
            // notify with the same id replaces the current notification. Ongoing states can't be
            // swiped away, and end states go when tapped.
            getNotificationManager().notify(NOTIFICATION_ID, createBuilder().setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(context.getString(R.string.sync_notification_title)).setContentText(text)
                    .setOngoing(ongoing).setAutoCancel(!ongoing).build());
        }
    }

    /** The text of an end state, null for a code that shows nothing (progress). */
    private String getEndText(int code) {
        switch (code) {
            case 7:
                return context.getString(R.string.sync_notification_failed);
            case 8:
                return context.getString(R.string.sync_notification_cancelled);
            case 9:
                return context.getString(R.string.sync_notification_finished);
            case 11:
                return context.getString(R.string.sync_notification_firmware_failed);
            case 18:
                return context.getString(R.string.sync_notification_firmware_updated);
            default:
                return null;
        }
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder createBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel. Creating a channel that already
            // exists with the same values does nothing, so this can run on every show.
            getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.sync_notification_channel), NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, CHANNEL_ID);
        }
        // Below O there are no channels, hence the deprecated constructor and the suppressed
        // warning.
        return new Notification.Builder(context);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
