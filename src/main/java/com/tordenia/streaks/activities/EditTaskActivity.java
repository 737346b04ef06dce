/*
 * Edits an existing task's name and optional notification time, loading the task by the long
 * taskId extra and saving it with updateNameAndTime when save is pressed. The switch decides
 * whether a time is kept: when it is off, the time view is hidden and saving stores null. Tapping
 * the time opens TimePickerFragment, whose choice is formatted into notificationTime and shown.
 * Name changes arrive as an Rx stream that enables save only while the name is not empty; that
 * subscription sits in the inherited subscriptions and ends on destroy.
 */
package com.tordenia.streaks.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tordenia.streaks.MyApp;
import com.tordenia.streaks.R;
import com.tordenia.streaks.SyncAwareActivity;
import com.tordenia.streaks.TimePickerFragment;
import com.tordenia.streaks.bindings.AddTaskActivityBinding;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.Subscription;

public class EditTaskActivity extends SyncAwareActivity {
    private AddTaskActivityBinding binding;
    private Task task;

    /**
     * Holds the formatted time that gets saved. It stays set while the switch is off, so turning
     * the switch back on restores it; only saveTask clears it.
     */
    private String notificationTime;
    private EditText nameInput;
    private TextView notificationTimeView;
    private Switch notificationSwitch;
    private Button saveButton;
    private Tracker tracker;

    private void setNotificationTime(int hour, int minute) {
        notificationTime = DateUtils.formatHourMinute(hour, minute);
        notificationTimeView.setText(notificationTime);
    }

    void onSaveClicked(View view) {
        saveTask();
    }

    void onNotificationToggled(CompoundButton compoundButton, boolean isOn) {
        updateNotificationTimeVisibility(isOn);
    }

    final void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        setNotificationTime(selectedHour, selectedMinute);
    }

    void updateSaveButtonState(TextViewTextChangeEvent event) {
        // Empty text disables the button, so a task cannot be saved without a name.
        boolean hasText = event.text().toString().length() > 0;
        saveButton.setClickable(hasText);
        saveButton.setEnabled(hasText);
    }

    void onNotificationTimeClicked(View view) {
        showTimePicker();
    }

    private void updateNotificationTimeVisibility(boolean isOn) {
        if (isOn) notificationTimeView.setVisibility(View.VISIBLE);
        else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the switch is toggled.
            notificationTimeView.setVisibility(View.INVISIBLE);
        }
    }

    private void showTimePicker() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setTimeSetListener(EditTaskTimeSetListener.create(this));
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private void saveTask() {
        // The switch state decides, not the field, so a time that was picked and then switched off
        // is dropped here.
        if (!notificationSwitch.isChecked()) {
            notificationTime = null;
        }

        tracker.send(new HitBuilders.EventBuilder().setCategory("Task").setAction("Edit Task Complete").setValue(1L).build());
        // The second event carries the task's name as its label.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Task Text").setAction("Edit Task Complete").setLabel(nameInput.getText().toString()).setValue(1L).build());
        task.updateNameAndTime(nameInput.getText().toString(), notificationTime);
        finish();
    }

    public Subscription nameChanges() {
        return RxTextView.textChangeEvents(nameInput)
                .subscribe(EditTaskResultListener.create(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (AddTaskActivityBinding) DataBindingUtil.setContentView(this, R.layout.activity_add_task);

        tracker = ((MyApp) getApplication()).getTracker();
        // Bundle.getLong returns 0 when the extra is missing.
        task = Task.loadById(getIntent().getExtras().getLong("taskId"));

        nameInput = binding.taskName;
        saveButton = binding.saveTaskButton;
        notificationTimeView = binding.notificationTime;
        notificationSwitch = binding.notificationSwitch;

        notificationTime = task.getNotificationTime();

        // The name is set before subscribing, so the first change event already sees it and the
        // button starts enabled for a named task.
        nameInput.setText(task.getName());
        subscriptions.add(nameChanges());
        notificationTimeView.setOnClickListener(EditTaskClickListener.create(this));
        if (task.getNotificationTime() == null)
            notificationTime = DateUtils.formatTimeOfDay(System.currentTimeMillis() + 60000);
        notificationTimeView.setText(notificationTime);

        if (task.getNotificationTime() == null) {
            notificationSwitch.setChecked(false);
            notificationTimeView.setVisibility(View.INVISIBLE);
        } else {
            notificationSwitch.setChecked(true);
            notificationTimeView.setVisibility(View.VISIBLE);
        }
        // The listener is attached after setChecked so the initial state does not call
        // onNotificationToggled; visibility was set directly above.
        notificationSwitch.setOnCheckedChangeListener(EditTaskCheckedChangeListener.create(this));
        saveButton.setText(R.string.update);
        saveButton.setOnClickListener(EditTaskViewClickListener.create(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
