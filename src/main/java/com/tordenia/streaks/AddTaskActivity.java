/*
 * Runs the add-task form bound from the activity_add_task layout. The name field feeds an
 * RxTextView stream, kept in the inherited subscriptions, that enables Save only while the name is
 * non-empty. Tapping the time label opens a TimePickerFragment, and the chosen time is formatted
 * into the label. Saving stores a new Task with that time, or null when the switch is off, and
 * closes the screen.
 */
package com.tordenia.streaks;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.tordenia.streaks.bindings.AddTaskActivityBinding;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;

import rx.Subscription;

/**
 * Creates a new task with a name and an optional notification time. EditTaskActivity reuses this
 * form for existing tasks.
 */
public class AddTaskActivity extends SyncAwareActivity {
    private AddTaskActivityBinding binding;

    /**
     * Shown time in the text form DateUtils produces; it is kept while the switch is off, so
     * switching back on shows the last choice.
     */
    private String notificationTime;
    private EditText nameInput;
    private TextView notificationTimeView;
    private Switch notificationSwitch;
    private Button saveButton;

    private void setNotificationTime(int hour, int minute) {
        notificationTime = DateUtils.formatHourMinute(hour, minute);
        notificationTimeView.setText(notificationTime);
    }

    void onSaveClicked(View view) {
        saveTask();
    }

    void onNotificationToggled(CompoundButton compoundButton, boolean isOn) {
        notificationTimeView.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
    }

    void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        setNotificationTime(selectedHour, selectedMinute);
    }

    /**
     * Empty or cleared text disables Save; a single character such as "a" has length 1 and enables
     * it.
     */
    void updateSaveButtonState(TextViewTextChangeEvent event) {
        boolean hasText = event.text().toString().length() > 0;
        saveButton.setClickable(hasText);
        saveButton.setEnabled(hasText);
    }

    void onNotificationTimeClicked(View view) {
        TimePickerFragment newFragment = new TimePickerFragment();
        // The picked hour and minute come back through onTimeSet into setNotificationTime, which
        // updates both the field and the label.
        newFragment.setTimeSetListener(this::onTimeSet);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private void saveTask() {
        // The time is dropped only at save, not when the switch is toggled, so the label keeps its
        // value between toggles.
        if (!notificationSwitch.isChecked()) {
            notificationTime = null;
        }
        new Task(nameInput.getText().toString(), notificationTime).save();
        finish();
    }

    public Subscription nameChanges() {
        return RxTextView.textChangeEvents(nameInput)
                .subscribe(this::updateSaveButtonState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields below read views from this binding, so they must be assigned after the layout
        // is inflated here.
        binding = (AddTaskActivityBinding) DataBindingUtil.setContentView(this, R.layout.activity_add_task);

        nameInput = binding.taskName;
        saveButton = binding.saveTaskButton;
        notificationTimeView = binding.notificationTime;
        notificationSwitch = binding.notificationSwitch;

        // The first event carries the empty name, so Save starts off.
        subscriptions.add(nameChanges());
        notificationTimeView.setOnClickListener(this::onNotificationTimeClicked);
        // The field defaults to one minute from now (60000 ms), but the switch starts off.
        notificationTime = DateUtils.formatTimeOfDay(System.currentTimeMillis() + 60000);
        notificationTimeView.setText(notificationTime);
        notificationSwitch.setChecked(false);
        // INVISIBLE rather than GONE keeps the label's space in the layout, so showing it later
        // does not shift other views.
        notificationTimeView.setVisibility(View.INVISIBLE);
        notificationSwitch.setOnCheckedChangeListener(this::onNotificationToggled);
        saveButton.setOnClickListener(this::onSaveClicked);
    }
}
