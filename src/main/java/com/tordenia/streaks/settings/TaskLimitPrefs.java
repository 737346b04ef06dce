/*
 * Keeps the allowed task count and per-SKU purchase flags in the private "com.tordenia.streaks"
 * preferences file. unlockAll records the "one" purchase and lifts the count to Integer.MAX_VALUE.
 */
package com.tordenia.streaks.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskLimitPrefs {
    private SharedPreferences preferences;

    public TaskLimitPrefs(Context context) {
        preferences = context.getSharedPreferences("com.tordenia.streaks", Context.MODE_PRIVATE);
    }

    public int getAllowedTasks() {
        // Falls back to 5 when nothing has been stored.
        return preferences.getInt("allowed_tasks", 5);
    }

    public void setAllowedTasks(int allowedTasks) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("allowed_tasks", allowedTasks);
        editor.apply();
    }

    public void markPurchased(String sku) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key is the SKU prefixed with "purchased: ", for example "purchased: one".
        editor.putBoolean("purchased: " + sku, true);
        editor.apply();
    }

    public void unlockAll() {
        markPurchased("one");
        setAllowedTasks(Integer.MAX_VALUE);
    }
}
