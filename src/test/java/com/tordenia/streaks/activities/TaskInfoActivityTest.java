/*
 * Opens the TaskInfoActivity under activities on tasks saved with check-ins a given number of days
 * back. It then checks the streak figures, the Caldroid calendar's marked days, reminder editing,
 * sync reloads, delete and edit, and sharing the task card as an image once storage is allowed.
 * The static helpers build the tasks and intents, and EditTaskActivityTest uses them too.
 * Permission prompts are answered by returning a result to the request intent the screen started.
 */
package com.tordenia.streaks.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.tordenia.streaks.R;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.Instant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * The task screen opened as a card tap opens it, with the id of a saved task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskInfoActivityTest {

    static Instant daysAgo(int n) {
        // Subtracts whole calendar days in DateUtils.defaultZone rather than fixed 24-hour spans,
        // so each value falls n local days before now.
        return Instant.now().atZone(DateUtils.defaultZone).minusDays(n).toInstant();
    }

    /** A saved task done on the given days ago. */
    static Task savedTask(String time, int... days) {
        Task task = new Task("Read", time);
        task.save();
        // Each listed day is toggled once, marking it done.
        for (int day : days) task.toggleResponse(daysAgo(day));
        return task;
    }

    static Intent intentFor(Class<?> screen, Task task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The screens read the task's id from the long extra taskId.
        intent.putExtra("taskId", task.getId());
        return intent;
    }

    static TaskInfoActivity open(Task task) {
        return Robolectric.buildActivity(TaskInfoActivity.class, intentFor(TaskInfoActivity.class, task)).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CaldroidFragment calendar(TaskInfoActivity activity) {
        // The calendar is the Caldroid fragment held in the R.id.cal container.
        return (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cal);
    }

    @Test
    public void showsStreakLongestRunAcrossAGapReminderAndMarkedDays() {
        // The week start chosen in the settings reaches the calendar.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("start_of_week", "2").commit();
        TaskInfoActivity activity = open(savedTask("07:30", 5, 4, 3, 1, 0));
        // The stored value 2 for start_of_week arrives as CaldroidFragment.MONDAY in the
        // calendar's startDayOfWeek argument.
        assertEquals(CaldroidFragment.MONDAY, calendar(activity).getArguments().getInt("startDayOfWeek"));
        assertEquals("Read", text(activity, R.id.task_info_name));
        // Days 5, 4 and 3 make a run of 3, and the gap on day 2 breaks it. Days 1 and 0 make the
        // current streak of 2, all five days are marked, and today is already done, so complete is
        // off.
        assertEquals("2", text(activity, R.id.task_info_streak));
        assertEquals("3", text(activity, R.id.task_info_longest_streak));
        assertEquals("07:30", text(activity, R.id.task_info_notification_time));
        assertEquals(5, calendar(activity).getBackgroundForDateTimeMap().size());
        assertFalse(activity.findViewById(R.id.task_complete_button).isEnabled());
    }

    @Test
    public void completesTodayAndTogglesADayOnAndOffByTapping() {
        Task task = savedTask(null, 1);
        TaskInfoActivity activity = open(task);
        Button complete = activity.findViewById(R.id.task_complete_button);
        complete.performClick();
        assertTrue(Task.loadById(task.getId()).isCompleteToday());
        // Completing today next to yesterday's check-in gives a streak of 2 and a second marked
        // day.
        assertEquals("2", text(activity, R.id.task_info_streak));
        assertFalse(complete.isEnabled());
        assertEquals(2, calendar(activity).getBackgroundForDateTimeMap().size());

        // The tapped date is truncated to the start of its day. Tapping two days ago adds a third
        // check-in that joins the run, so the streak becomes 3, and a second tap on the same date
        // removes it again.
        Date twoDaysAgo = DateUtils.truncateToDay(DateUtils.toDate(daysAgo(2)));
        calendar(activity).getCaldroidListener().onSelectDate(twoDaysAgo, null);
        assertEquals(3, Task.loadById(task.getId()).getResponseDates().size());
        assertEquals("3", text(activity, R.id.task_info_streak));
        assertEquals(3, calendar(activity).getBackgroundForDateTimeMap().size());
        calendar(activity).getCaldroidListener().onSelectDate(twoDaysAgo, null);
        assertEquals(2, Task.loadById(task.getId()).getResponseDates().size());
        assertEquals("2", text(activity, R.id.task_info_streak));
        assertEquals(2, calendar(activity).getBackgroundForDateTimeMap().size());
    }

    @Test
    public void syncBroadcastReloadsTheTask() {
        Task task = savedTask(null);
        TaskInfoActivity activity = open(task);
        // The task is changed in the store behind the open screen; the sync-changes broadcast,
        // delivered by idling the main looper, makes the screen show the new name.
        Task.loadById(task.getId()).updateNameAndTime("Write", null);
        activity.sendBroadcast(new Intent("com.tordenia.streaks.sync.changes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Write", text(activity, R.id.task_info_name));
    }

    @Test
    public void setsReminderThroughPickerAndClearsItByLongPress() {
        Task task = savedTask(null);
        TaskInfoActivity activity = open(task);
        assertEquals("No reminder", text(activity, R.id.task_info_notification_time));
        activity.findViewById(R.id.task_info_notification_time_layout).performClick();
        // Idling lets the picker show; 7 and 5 become 07:05 on screen and in the store, and a long
        // press sets the time back to null, shown as No reminder.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", text(activity, R.id.task_info_notification_time));
        assertEquals("07:05", Task.loadById(task.getId()).getNotificationTime());

        activity.findViewById(R.id.task_info_notification_time_layout).performLongClick();
        assertEquals("No reminder", text(activity, R.id.task_info_notification_time));
        assertNull(Task.loadById(task.getId()).getNotificationTime());
    }

    @Test
    public void deletesOnlyAfterConfirming() {
        Task task = savedTask(null);
        TaskInfoActivity activity = open(task);
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_task);
        // Choosing delete only opens a confirm dialog, so the task stays stored until its positive
        // button is pressed.
        assertEquals(1, Task.getAllTasks().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Task.getAllTasks().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensEditTaskScreenForThisTask() {
        Task task = savedTask(null);
        TaskInfoActivity activity = open(task);
        shadowOf(activity).clickMenuItem(R.id.menu_item_edit_task);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), next.getComponent().getClassName());
        // The task's id is passed on under the same taskId extra.
        assertEquals(task.getId(), (Long) next.getLongExtra("taskId", 0));
    }

    @Test
    public void sharesTheCardAsJpegOnceStorageIsAllowed() throws Exception {
        TaskInfoActivity activity = open(savedTask(null, 0));
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Share first asks for storage with request code 100, and a denial ends in a toast.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, storage, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage permission is needed to share your streak.", ShadowToast.getTextOfLatestToast());

        // Refused once, Share gives the reason and asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Storage that cannot take the picture ends the share with an error.
        File folder = new File(Environment.getExternalStorageDirectory(), "Streaks");
        // A plain file named Streaks where the picture folder goes makes saving fail, so the
        // granted share shows the generic error and starts nothing.
        assertTrue(folder.createNewFile());
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // This answer goes to the second request, the one made by the Share after the rationale
        // was enabled.
        answer(activity, storage, PackageManager.PERMISSION_GRANTED);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(folder.delete());
        // With the blocking file gone and permission held, Share goes straight to the chooser
        // without a new request.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at my Streaks for \"Read\""));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Removing the file name from the URI leaves the content provider prefix for the streaks
        // path, so only that prefix is compared.
        assertEquals("content://com.tordenia.streaks.fileprovider/streaks/", stream.toString().replace(stream.getLastPathSegment(), ""));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A media-scan broadcast names the same file in the Streaks folder that the shared URI
        // ends with.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(folder, stream.getLastPathSegment()).getPath(), scan.getData().getPath());
        try (InputStream in = new FileInputStream(scan.getData().getPath())) {
            // JPEG data starts with the bytes 0xFF 0xD8, so the saved card is a real JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** Answers the storage request that the screen last made, as the system's prompt does. */
    private static void answer(TaskInfoActivity activity, String[] storage, int result) {
        // Each prompt shows up as a started ACTION_REQUEST_PERMISSIONS intent; returning the names
        // and results as its activity result hands them to the screen's permission-result
        // handling.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }
}
