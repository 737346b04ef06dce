/*
 * Adapts the platform view click callback to EditTaskActivity; it keeps the activity passed to
 * create, the only way to build one, and adds no logic.
 */
package com.tordenia.streaks.activities;

import android.view.View;

/**
 * Forwards a notification time view click to EditTaskActivity.onNotificationTimeClicked.
 */
final class EditTaskClickListener implements android.view.View.OnClickListener {
    private final EditTaskActivity activity;

    private EditTaskClickListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static android.view.View.OnClickListener create(EditTaskActivity activity) {
        return new EditTaskClickListener(activity);
    }

    @Override
    public void onClick(View v)
    {
        activity.onNotificationTimeClicked(v);
    }
}
