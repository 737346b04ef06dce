/*
 * Opens EditTaskActivity on a task saved with no reminder and checks the form. It loads the name,
 * labels its button Update, and keeps the time field hidden until the reminder switch is on. It
 * refuses to save an empty name, and on save it stores the new name and picked time and then
 * closes.
 */
package com.tordenia.streaks.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.tordenia.streaks.R;
import com.tordenia.streaks.models.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The edit screen opened with the id of a saved task, as the task screen's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTaskActivityTest {

    @Test
    public void savesNewNameAndReminderAndBlocksSaveOnEmptyName() {
        // Reuses TaskInfoActivityTest's helpers: null means no reminder, and giving no days means
        // no check-ins.
        Task task = TaskInfoActivityTest.savedTask(null);
        EditTaskActivity activity = Robolectric.buildActivity(EditTaskActivity.class,
                TaskInfoActivityTest.intentFor(EditTaskActivity.class, task)).setup().get();
        EditText name = activity.findViewById(R.id.task_name_et);
        Button save = activity.findViewById(R.id.save_task_btn);
        View time = activity.findViewById(R.id.notification_time);
        assertEquals("Read", name.getText().toString());
        assertEquals("Update", save.getText().toString());
        // With no reminder the time field is INVISIBLE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, time.getVisibility());

        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Walk");
        assertTrue(save.isEnabled());

        ((Switch) activity.findViewById(R.id.notification_switch)).setChecked(true);
        assertEquals(View.VISIBLE, time.getVisibility());
        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6 and 30 are stored as the zero-padded text 06:30.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        save.performClick();
        // The task is reloaded from the store, so these checks see what save wrote.
        Task saved = Task.loadById(task.getId());
        assertEquals("Walk", saved.getName());
        assertEquals("06:30", saved.getNotificationTime());
        assertTrue(activity.isFinishing());
    }
}
