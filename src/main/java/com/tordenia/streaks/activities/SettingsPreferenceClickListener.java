/*
 * Adapts a preference click to SettingsActivity.onSignOutClicked, passing both the preference
 * fixed at creation and the one the framework reports as clicked; the activity's boolean is
 * returned unchanged and tells the framework whether the click was handled.
 */
package com.tordenia.streaks.activities;

import android.preference.Preference;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity activity;
    private final Preference preference;

    private SettingsPreferenceClickListener(SettingsActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    public static Preference.OnPreferenceClickListener create(SettingsActivity activity, Preference preference) {
        return new SettingsPreferenceClickListener(activity, preference);
    }

    @Override
    public boolean onPreferenceClick(Preference p)
    {
        return activity.onSignOutClicked(preference, p);
    }
}
