/*
 * Ties a preference to a dialog button listener, so that when a button is pressed
 * SettingsActivity.onSignOutConfirmed receives that preference together with the dialog and the
 * pressed button; both references are fixed at creation.
 */
package com.tordenia.streaks.activities;

import android.content.DialogInterface;
import android.preference.Preference;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    private final SettingsActivity activity;
    private final Preference preference;

    private SettingsDialogClickListener(SettingsActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    public static DialogInterface.OnClickListener create(SettingsActivity activity, Preference preference) {
        return new SettingsDialogClickListener(activity, preference);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.onSignOutConfirmed(preference, dialog, which);
    }
}
