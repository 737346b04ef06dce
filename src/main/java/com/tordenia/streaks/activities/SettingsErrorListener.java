package com.tordenia.streaks.activities;

/**
 * Holds no state, so one shared instance serves every subscriber. Values are cast to Throwable.
 */
final class SettingsErrorListener implements e.c.b_2 {
    private static final SettingsErrorListener INSTANCE;

    static
    {
        INSTANCE = new SettingsErrorListener();
    }

    private SettingsErrorListener() {}

    public static e.c.b_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object th) 
    {
        SettingsActivity.handleError((Throwable) th);
    }
}
