/*
 * Runs one pass through the TaskInfoActivity in this package. It opens a saved task that has a
 * reminder and a check-in yesterday, completes today, clears the reminder by long press, shares
 * plain text, and deletes the task after the confirm dialog.
 */
package com.tordenia.streaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.threeten.bp.Instant;

/**
 * The older task screen, started by an explicit intent with a saved task's id.
 */
@RunWith(RobolectricTestRunner.class)
public class RootTaskInfoActivityTest {

    @Test
    public void completesClearsReminderSharesStreakTextAndDeletesAfterConfirming() {
        Task task = new Task("Read", "08:00");
        task.save();
        // Yesterday is taken in DateUtils.defaultZone so the check-in lands on the previous
        // calendar day, which gives a streak of 1 when the screen opens.
        task.toggleResponse(Instant.now().atZone(DateUtils.defaultZone).minusDays(1).toInstant());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskInfoActivity.class);
        intent.putExtra("taskId", task.getId());
        // The intent targets the TaskInfoActivity in this package, not the one under activities,
        // and passes the id as the long extra taskId.
        TaskInfoActivity activity = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
        TextView streak = activity.findViewById(R.id.task_info_streak);
        assertEquals("1", streak.getText().toString());
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.task_info_notification_time)).getText().toString());

        Button complete = activity.findViewById(R.id.task_complete_button);
        complete.performClick();
        assertTrue(Task.loadById(task.getId()).isCompleteToday());
        // Completing today joins yesterday's check-in, so the shown streak rises from 1 to 2 and
        // the button turns off.
        assertEquals("2", streak.getText().toString());
        assertFalse(complete.isEnabled());

        activity.findViewById(R.id.task_info_notification_time_layout).performLongClick();
        assertEquals("No reminder", ((TextView) activity.findViewById(R.id.task_info_notification_time)).getText().toString());
        assertEquals(null, Task.loadById(task.getId()).getNotificationTime());

        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // The share is wrapped in a chooser whose EXTRA_INTENT holds the text, which names the
        // task and its 2-day streak.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Completed \"Read\" for 2 days in a row with help"));

        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_task);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Task.getAllTasks().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
