package com.tordenia.streaks.activities;

import rx.Observable;
import rx.Subscriber;

/**
 * Casts the subscriber it is called with and passes it to SettingsActivity.performLogout.
 */
final class SettingsResultListener implements Observable.OnSubscribe {
    private final SettingsActivity activity;

    private SettingsResultListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Observable.OnSubscribe create(SettingsActivity activity) {
        return new SettingsResultListener(activity);
    }

    @Override
    public void call(Object r)
    {
        activity.performLogout((Subscriber) r);
    }
}
