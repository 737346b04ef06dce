/*
 * Sits between the platform checked-change callback and EditTaskActivity, holding only the
 * activity; create is the only way to build one, and the class adds no logic of its own.
 */
package com.tordenia.streaks.activities;

import android.widget.CompoundButton;

/**
 * Forwards the reminder switch and its new checked state to
 * EditTaskActivity.onNotificationToggled.
 */
final class EditTaskCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set once at construction, so every callback reaches this same activity instance.
     */
    private final EditTaskActivity activity;

    private EditTaskCheckedChangeListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(EditTaskActivity activity) {
        return new EditTaskCheckedChangeListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        activity.onNotificationToggled(compoundButton, checked);
    }
}
