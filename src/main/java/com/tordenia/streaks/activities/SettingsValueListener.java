package com.tordenia.streaks.activities;

/**
 * Passes each emitted value unchanged to SettingsActivity.handleResponse.
 */
final class SettingsValueListener implements e.c.b_2 {
    private final SettingsActivity activity;

    private SettingsValueListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static e.c.b_2 create(SettingsActivity activity) {
        return new SettingsValueListener(activity);
    }

    @Override
    public void a(Object t)
    {
        activity.handleResponse(t);
    }
}
