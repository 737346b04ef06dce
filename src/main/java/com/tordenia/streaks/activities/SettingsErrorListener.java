/*
 * Single shared RxJava Action1 that casts each value to Throwable and hands it to the static
 * SettingsActivity.onError; a non-Throwable value throws ClassCastException.
 */
package com.tordenia.streaks.activities;

import rx.functions.Action1;

final class SettingsErrorListener implements Action1 {
    private static final SettingsErrorListener INSTANCE;

    static
    {
        INSTANCE = new SettingsErrorListener();
    }

    private SettingsErrorListener() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object th) 
    {
        SettingsActivity.onError((Throwable) th);
    }
}
