/*
 * Bundles what a settings row needs from its screen into one immutable holder: the activity, the
 * profile and settings services, and an optional language code. Instances come only from create.
 * Every getter returns the stored reference as it is, except getLanguageCode, which falls back to
 * the device language when none was given. Because the fields are final, a row that keeps a
 * context sees the same services for its whole life.
 */
package com.lorvidex.micoach.client.ui.common;

import android.app.Activity;
import android.content.Context;

import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.user.UserProfileService;

import java.util.Locale;

/**
 * What a list item needs of its screen: the activity, which shows its dialogs and gets the results
 * of the pickers it starts, and the user's services.
 */
public final class UserContext {

    private final Activity activity;
    private final UserProfileService userProfileService;
    private final LocalSettingsService localSettingsService;
    /**
     * May be null. The null is kept and resolved on each getLanguageCode call, so the current
     * default locale is read every time.
     */
    private final String languageCode;

    private UserContext(Activity activity, UserProfileService userProfileService,
            LocalSettingsService localSettingsService, String languageCode) {
        this.activity = activity;
        this.userProfileService = userProfileService;
        this.localSettingsService = localSettingsService;
        this.languageCode = languageCode;
    }

    /**
     * Creates a context.
     *
     * @param activity the screen
     * @param userProfileService the user's profile
     * @param localSettingsService the user's settings
     * @param languageCode the language texts are shown in, null for the device's
     * @return the context
     */
    public static UserContext create(Activity activity, UserProfileService userProfileService,
            LocalSettingsService localSettingsService, String languageCode) {
        return new UserContext(activity, userProfileService, localSettingsService, languageCode);
    }

    /**
     * @return the screen, as the context to build dialogs on
     */
    public Context getContext() {
        // The same object as getActivity, typed as Context for callers that only build views or
        // dialogs.
        return activity;
    }

    /**
     * @return the screen
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the user's profile
     */
    public UserProfileService getUserProfileService() {
        return userProfileService;
    }

    /**
     * @return the user's settings
     */
    public LocalSettingsService getLocalSettingsService() {
        return localSettingsService;
    }

    /**
     * @return the language code texts are shown in: the one given, else the device's
     */
    public String getLanguageCode() {
        return languageCode != null ? languageCode : Locale.getDefault().getLanguage();
    }
}
