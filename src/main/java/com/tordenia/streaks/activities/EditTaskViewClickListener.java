/*
 * Adapts a view click callback to EditTaskActivity; the activity given to create, the only way to
 * build one, receives every click along with the clicked view.
 */
package com.tordenia.streaks.activities;

import android.view.View;

/**
 * Forwards a save button click to EditTaskActivity.onSaveClicked.
 */
final class EditTaskViewClickListener implements View.OnClickListener {
    private final EditTaskActivity activity;

    private EditTaskViewClickListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditTaskActivity activity) {
        return new EditTaskViewClickListener(activity);
    }

    @Override
    public void onClick(View v)
    {
        activity.onSaveClicked(v);
    }
}
