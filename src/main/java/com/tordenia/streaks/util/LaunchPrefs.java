/*
 * Reads and writes launch and calendar settings in the default shared preferences. It holds the
 * version stored on the previous launch and the user's chosen first day of the week, returned as a
 * CaldroidFragment constant.
 */
package com.tordenia.streaks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.roomorama.caldroid.CaldroidFragment;

public class LaunchPrefs {

    /**
     * Stored in the default shared preferences, not the "com.tordenia.streaks" file used by
     * TaskLimitPrefs.
     */
    private static final String KEY_PREVIOUS_VERSION = "version_on_previous_launch";

    public static int getVersionOnPreviousLaunch(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until saveCurrentVersion has run once.
        return preferences.getInt(KEY_PREVIOUS_VERSION, 0);
    }

    public static void saveCurrentVersion(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Always writes 29, whatever the context.
        editor.putInt(KEY_PREVIOUS_VERSION, 29);
        editor.apply();
    }

    public static int getStartOfWeek(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is a string from "1" to "7", read as Sunday through Saturday. A missing
        // setting or any other string yields SUNDAY.
        final String start = preferences.getString("start_of_week", "1");

        switch (start) {
            case "1":
                return CaldroidFragment.SUNDAY;
            case "2":
                return CaldroidFragment.MONDAY;
            case "3":
                return CaldroidFragment.TUESDAY;
            case "4":
                return CaldroidFragment.WEDNESDAY;
            case "5":
                return CaldroidFragment.THURSDAY;
            case "6":
                return CaldroidFragment.FRIDAY;
            case "7":
                return CaldroidFragment.SATURDAY;
            default:
                return CaldroidFragment.SUNDAY;
        }
    }
}
