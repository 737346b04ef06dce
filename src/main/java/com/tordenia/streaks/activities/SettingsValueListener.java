/*
 * RxJava Action1 adapter holding the SettingsActivity given to create; it keeps no state of its
 * own and places no limit on the value type.
 */
package com.tordenia.streaks.activities;

import rx.functions.Action1;

/**
 * Passes each emitted value unchanged to SettingsActivity.onSignOutResult.
 */
final class SettingsValueListener implements Action1 {
    private final SettingsActivity activity;

    private SettingsValueListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SettingsActivity activity) {
        return new SettingsValueListener(activity);
    }

    @Override
    public void call(Object t)
    {
        activity.onSignOutResult(t);
    }
}
