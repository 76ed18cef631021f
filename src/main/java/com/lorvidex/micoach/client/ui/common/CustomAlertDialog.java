/*
 * Static helpers and a builder for alert dialogs. ShowSimpleOkMessage shows a message whose OK
 * button only closes it. Builder adds a single-choice overload that can close the dialog as soon
 * as a choice is made. The class itself holds no state.
 */
package com.lorvidex.micoach.client.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialogs.
 */
public final class CustomAlertDialog {

    /**
     * No instances; callers use the static method or the nested Builder.
     */
    private CustomAlertDialog() {
    }

    /**
     * Shows a message with an OK button.
     *
     * @param activity the activity that shows it
     * @param msgResId the message's string id
     */
    public static void ShowSimpleOkMessage(Activity activity, int msgResId) {
        new AlertDialog.Builder(activity).setMessage(msgResId).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Builds the app's alert dialogs.
     */
    public static class Builder extends AlertDialog.Builder {

        /**
         * Creates a builder.
         *
         * @param context the context that shows the dialog
         */
        public Builder(Context context) {
            super(context);
        }

        /**
         * Offers a single choice.
         *
         * @param items the choices
         * @param checkedItem the checked choice, -1 for none
         * @param listener called with the choice
         * @param dismissOnSelect true to close the dialog once a choice is made
         * @return this builder
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener, final boolean dismissOnSelect) {
            // Wraps the listener so it runs first with the chosen index and the dialog closes
            // after it. The listener must not be null, since it is called without a check.
            setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(dialog, which);
                    if (dismissOnSelect) {
                        dialog.dismiss();
                    }
                }
            });
            // Returns this same builder typed as Builder, so calls can be chained.
            return this;
        }
    }
}
