package com.tordenia.streaks.activities;

/**
 * Hands each emitted value to EditTaskActivity.onTaskUpdated. A value of another type fails the
 * cast.
 */
final class EditTaskResultListener implements e.c.b_2 {
    private final EditTaskActivity activity;

    private EditTaskResultListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static e.c.b_2 create(EditTaskActivity activity) {
        return new EditTaskResultListener(activity);
    }

    @Override
    public void a(Object d)
    {
        activity.onTaskUpdated((com.b.a.c.b_2) d);
    }
}
