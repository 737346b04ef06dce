/*
 * Adapts a TimePickerDialog time-set callback to EditTaskActivity.onTimeSet, passing the picker,
 * hour of day and minute unchanged; instances come only from create, as the constructor is
 * private.
 */
package com.tordenia.streaks.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class EditTaskTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final EditTaskActivity activity;

    private EditTaskTimeSetListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    public static TimePickerDialog.OnTimeSetListener create(EditTaskActivity activity) {
        return new EditTaskTimeSetListener(activity);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        activity.onTimeSet(timePicker, hourOfDay, minute);
    }
}
