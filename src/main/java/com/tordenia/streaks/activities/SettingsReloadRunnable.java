package com.tordenia.streaks.activities;

/**
 * Wraps SettingsActivity.showSignOutError as a Runnable so the error display can be handed to code
 * that runs Runnables.
 */
final class SettingsReloadRunnable implements Runnable {
    private final SettingsActivity activity;

    private SettingsReloadRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SettingsActivity activity) {
        return new SettingsReloadRunnable(activity);
    }

    @Override
    public void run()
    {
        activity.showSignOutError();
    }
}
