package com.tordenia.streaks.activities;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.functions.Action1;

/**
 * Hands each emitted value to EditTaskActivity.updateSaveButtonState. A value of another type fails the
 * cast.
 */
final class EditTaskResultListener implements Action1 {
    private final EditTaskActivity activity;

    private EditTaskResultListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(EditTaskActivity activity) {
        return new EditTaskResultListener(activity);
    }

    @Override
    public void call(Object d)
    {
        activity.updateSaveButtonState((TextViewTextChangeEvent) d);
    }
}
