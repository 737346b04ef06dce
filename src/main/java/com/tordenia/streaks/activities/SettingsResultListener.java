package com.tordenia.streaks.activities;

/**
 * Casts each emitted value and passes it to SettingsActivity.emitResponse.
 */
final class SettingsResultListener implements e.a_2.a_3 {
    private final SettingsActivity activity;

    private SettingsResultListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static e.a_2.a_3 create(SettingsActivity activity) {
        return new SettingsResultListener(activity);
    }

    @Override
    public void a(Object r)
    {
        activity.emitResponse((e.e_2) r);
    }
}
