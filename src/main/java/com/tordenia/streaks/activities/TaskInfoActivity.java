/*
 * Shows one task's streak screen: current and longest streak counts, a month calendar of response
 * days, the reminder time and a complete button. onResume, and a sync change through reloadTask,
 * load the task by id and call updateStreakView, which recounts the current streak, writes it back
 * to the task when it differs, refreshes the labels and rebuilds the calendar. Completing, tapping
 * a calendar day or setting a reminder change the task first and then refresh the same views,
 * passing the touched date so only that calendar cell flips. The share menu renders the card to a
 * JPEG after a storage permission check.
 */
package com.tordenia.streaks.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.tordenia.streaks.MyApp;
import com.tordenia.streaks.R;
import com.tordenia.streaks.SyncAwareActivity;
import com.tordenia.streaks.TimePickerFragment;
import com.tordenia.streaks.bindings.TaskInfoActivityBinding;
import com.tordenia.streaks.models.Response;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;
import com.tordenia.streaks.util.LaunchPrefs;
import com.tordenia.streaks.util.StreakCalculator;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

public class TaskInfoActivity extends SyncAwareActivity
{
    /**
     * Read from the launching intent in onCreate and used to reload the task on every resume and
     * sync change.
     */
    private Long taskId;
    /**
     * Loaded in onResume rather than onCreate; the click, menu and sync handlers that use it run
     * only after that.
     */
    private Task task;
    private TextView streakText;
    private TextView countText;
    private CaldroidFragment calendar;
    /**
     * Calendar highlight maps keyed by dates truncated to the day; they mirror what the calendar
     * shows, so a lookup decides whether a toggled day is added or removed.
     */
    private HashMap<Date, Drawable> dateDrawables;
    private HashMap<Date, Integer> dateColors;
    private TextView reminderText;
    private LinearLayout contentLayout;
    private Button completeButton;
    private TaskInfoActivityBinding binding;

    /**
     * Formats the picked hour and minute with DateUtils, stores the text on the task and refreshes
     * the reminder label; the log line echoes the stored value.
     */
    private void setNotificationTime(int hourOfDay, int minute)
    {
        String notificationTime;
        notificationTime = DateUtils.formatHourMinute(hourOfDay, minute);
        task.updateNotificationTime(notificationTime);
        updateReminderText();
        Log.d("TaskInfo", task.getNotificationTime());
    }

    /**
     * Positive-button handler of the delete confirmation: destroys the task, records an analytics
     * event and closes the screen; the dialog and button arguments are not used.
     */
    private void deleteTask(DialogInterface dialogInterface, int i) {
        task.destroy();
        ((MyApp) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("Delete Task")
                .setAction("Delete Button")
                .setValue(1L)
                .build());
        finish();
    }

    private void onCompleteClick(View v)
    {
        completeTask();
    }

    /**
     * Entry point for the time picker listener set up in showTimePicker.
     */
    final void onTimeSet(TimePicker view, int hour, int minute)
    {
        setNotificationTime(hour, minute);
    }

    /**
     * Flips the response for the given day on the task, then redraws with the Date the task
     * returns, so only that calendar cell changes.
     */
    private void toggleResponseDate(Instant date)
    {
        Date result = task.toggleResponse(date);
        updateStreakView(task.getResponseDates(), result);
    }

    /**
     * Calendar tap handler: converts the tapped date with DateUtils.toLocalDate, toggles it, then
     * logs an analytics event.
     */
    private void onCalendarDateClick(Date date)
    {
        toggleResponseDate(DateUtils.toLocalDate(date));
        ((MyApp) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("Response")
                .setAction("Toggle Response")
                .setValue(1L)
                .build());
    }

    /**
     * Recounts the current streak and refreshes every view on the card. The loop reads
     * responseDates newest first, since index 0 becomes lastResponse. result is the one date just
     * changed, or null to rebuild the calendar from the whole list.
     */
    private void updateStreakView(List<Date> responseDates, Date result)
    {
        Instant previous = null;
        boolean active = task.isStreakAlive();
        Instant lastResponse;

        if (responseDates.size() > 0) {
            previous = DateUtils.toLocalDate(responseDates.get(0));
            lastResponse = previous;
        } else {
            // With no responses, a nonzero stored streak is reset to zero with the epoch as last
            // check-in; lastResponse stays null, so the write-back further down is skipped.
            if (task.streakToDisplay() != 0) {
                task.updateStreak(Instant.EPOCH, 0);
            }
            lastResponse = null;
        }

        // Count consecutive days going back from the latest response
        int days = 0;
        for (Date date : responseDates) {
            Instant current = DateUtils.toLocalDate(date);

            // Counting runs only while the streak is alive. Example with the 10th, 9th and 7th:
            // the 10th is day one, the 9th is one day earlier and makes two, the 7th leaves a gap,
            // so active turns false and days stays 2.
            if (active) {
                LocalDate previousDate = previous.atZone(DateUtils.defaultZone).toLocalDate();
                LocalDate currentDate = current.atZone(DateUtils.defaultZone).toLocalDate();

                // A date that is neither the same day nor the day before ends counting; current is
                // pinned to previous so the rest of the loop keeps the last counted day.
                if (!previousDate.minusDays(1L).isEqual(currentDate) && !previousDate.isEqual(currentDate)) {
                    current = previous;
                    active = false;
                } else if (!previousDate.isEqual(currentDate) || lastResponse == previous) {
                    days += 1;
                }
            } else {
                // Once counting has stopped, previous is carried forward unchanged for the rest of
                // the list.
                current = previous;
            }

            previous = current;
        }
        // Longest streak: the calculator's run lengths are sorted ascending and the last is taken,
        // so {3, 1, 5} sorts to {1, 3, 5} and gives 5; an empty array gives 0.
        int[] streaks = StreakCalculator.calculateStreaks(responseDates);
        int longestStreak;

        if (streaks.length > 0) {
            Arrays.sort(streaks);
            longestStreak = streaks[streaks.length - 1];
        } else {
            longestStreak = 0;
        }

        // Writes back only when the latest response or the counted days differ from what the task
        // holds, so an unchanged redraw stores nothing.
        if (lastResponse != null && (task.getLastCheckIn().toEpochMilli() != lastResponse.toEpochMilli() || task.streakToDisplay() != days)) {
            task.updateStreak(lastResponse, days);
        }

        countText.setText(Integer.toString(longestStreak));
        this.binding.taskName.setText(task.getName());
        // Read after the write-back above, so the label reflects any update just made.
        streakText.setText(String.format("%d", task.streakToDisplay()));

        // Done today: the button is disabled and relabelled; otherwise it is enabled and given a
        // fresh click listener on each redraw.
        if (task.isCompleteToday()) {
            completeButton.setEnabled(false);
            completeButton.setText(getString(R.string.disabled_complete_button));
        } else {
            completeButton.setEnabled(true);
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCompleteClick(v);
                }
            });
            completeButton.setText(getString(R.string.complete));
        }

        updateReminderText();
        updateCalendar(responseDates, result);
    }

    /**
     * A non-null toggledDate flips just that day's highlight; null builds a new calendar fragment
     * from all responseDates and swaps it into R.id.cal. Synchronized on the activity so two calls
     * cannot interleave their map and calendar updates.
     */
    private synchronized void updateCalendar(List<Date> responseDates, Date toggledDate) {
        if (toggledDate != null) {
            // Truncated so the key matches those stored from the full list, which are truncated
            // the same way.
            toggledDate = DateUtils.truncateToDay(toggledDate);

            // No highlight yet means the day was just added: it gets the success drawable and
            // white text; otherwise both entries are removed and cleared on the calendar.
            if (dateDrawables.get(toggledDate) == null) {
                dateDrawables.put(toggledDate, ContextCompat.getDrawable(this, R.drawable.ic_success_date));
                dateColors.put(toggledDate, R.color.white);
                calendar.setBackgroundDrawableForDates(dateDrawables);
                calendar.setTextColorForDates(dateColors);
            } else {
                dateDrawables.remove(toggledDate);
                dateColors.remove(toggledDate);
                calendar.clearBackgroundDrawableForDate(toggledDate);
                calendar.clearTextColorForDate(toggledDate);
            }

            // Redraws the existing fragment so the flipped cell appears.
            calendar.refreshView();
        } else {
            calendar = new CaldroidFragment();
            dateDrawables = new HashMap<>();
            dateColors = new HashMap<>();
            Bundle args = new Bundle();
            Calendar localCalendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month number; March is 2
            // and is passed as 3.
            args.putInt("month", localCalendar.get(Calendar.MONTH) + 1);
            args.putInt("year", localCalendar.get(Calendar.YEAR));
            // Week start comes from the launch preferences; the six-week layout is turned off and
            // swiping between months is on.
            args.putInt("startDayOfWeek", LaunchPrefs.getStartOfWeek(this));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", false);
            args.putInt("themeResource", R.style.CalendarStyle);
            calendar.setArguments(args);
            // Caldroid 3.0.1 can move only once its view exists; the month and year above already
            // open it on today's month.
            calendar.setCaldroidListener(new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    onCalendarDateClick(date);
                }
            });

            // Each response date is truncated to the day before use as a key, matching the lookup
            // in the toggle branch.
            for (Date date : responseDates) {
                date = DateUtils.truncateToDay(date);
                dateDrawables.put(date, ContextCompat.getDrawable(this, R.drawable.ic_success_date));
                dateColors.put(date, R.color.white);
            }

            calendar.setBackgroundDrawableForDates(dateDrawables);
            calendar.setTextColorForDates(dateColors);
            // Replace rather than add, so each rebuild, on every resume, takes the place of the
            // previous calendar fragment in the container.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.cal, calendar);
            transaction.commit();
        }
    }

    /**
     * Returns true so the long press is consumed and the plain click handler, which opens the time
     * picker, does not also fire.
     */
    private boolean onReminderLongClick(View view)
    {
        return clearReminder();
    }

    final void onReminderClick(View v)
    {
        showTimePicker();
    }

    /**
     * A null notification time means no reminder and shows the placeholder string.
     */
    private void updateReminderText()
    {
        if (task.getNotificationTime() == null)
            reminderText.setText(R.string.no_reminder);
        else
            reminderText.setText(task.getNotificationTime());
    }

    /**
     * Shows the picker fragment under the tag timePicker; the chosen time comes back through
     * onTimeSet.
     */
    private void showTimePicker()
    {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                TaskInfoActivity.this.onTimeSet(view, hour, minute);
            }
        });
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Clears the reminder by storing null, then refreshes the label.
     */
    private boolean clearReminder()
    {
        task.updateNotificationTime(null);
        updateReminderText();
        return true;
    }

    /**
     * Reloads from storage when an id is present, then redraws everything with a null toggled
     * date, which rebuilds the calendar.
     */
    final void reloadTask()
    {
        if (taskId != null) {
            task = Task.loadById(taskId);
        }
        updateStreakView(task.getResponseDates(), null);
    }

    public void shareTask() {
        // Renders the card into a bitmap of the layout's current size, so the layout must already
        // be laid out; Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);
        Drawable bgDrawable = contentLayout.getBackground();
        // The background, or plain white when there is none, is painted first so the JPEG, which
        // has no alpha, gets an opaque backdrop behind the card.
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else{
            c.drawColor(Color.WHITE);
        }
        contentLayout.draw(c);
        // check if dir exists
        File externalStorage = Environment.getExternalStorageDirectory();
        File dir = new File(externalStorage, "Streaks");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Names the file by the current time in milliseconds, so repeated shares do not overwrite
        // each other.
        File file = new File(externalStorage, "Streaks/" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            // If the file cannot be opened, the user sees a generic error and nothing is shared.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("TaskInfo", "PHAT GAYA CODE");
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // Quality 100 is the highest JPEG setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Failures while flushing or closing are only printed; sharing goes ahead with whatever
        // was written.
        try {
            bos.flush();
            bos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.MediaColumns.DATA, file.getPath());

        // From Android 10 the media store refuses a file path from apps; there the scan request
        // sent below registers the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The share text quotes the task name ahead of the fixed store line appended below.
        String text = "Look at my Streaks for \"" + task.getName() + "\"\n\n";

        ((MyApp) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("Share Task")
                .setAction("Action Bar")
                .setValue(1L)
                .build());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        // The file is exposed through a FileProvider URI with authority packageName.fileprovider,
        // and the read-grant flag lets the receiving app open it.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text + "via https://play.google.com/store/apps/details?id=com.example.streaks");
        startActivity(Intent.createChooser(shareIntent, "Share your Streak!"));
        // The scan broadcast on the file URI asks the media scanner to index the new image.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    /**
     * reloadTask touches views, so it is posted to the UI thread whatever thread reports the sync.
     */
    @Override
    public void onSyncChanged()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadTask();
            }
        });
    }

    /**
     * Records a response through the task, logs the completion, and redraws with the response's
     * date so only that calendar cell flips.
     */
    public void completeTask() {
        Response response = task.createResponse();
        ((MyApp) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("Response")
                .setAction("Complete Button")
                .setLabel("Task info")
                .setValue(1L)
                .build());
        // Sets the streak label at once; updateStreakView sets it again after its own recount.
        streakText.setText(Long.toString(task.streakToDisplay()));
        updateStreakView(task.getResponseDates(), DateUtils.toDate(response.forDate()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TaskInfo", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.binding = (TaskInfoActivityBinding) DataBindingUtil.setContentView(this, R.layout.activity_task_info);
        // Bundle.getLong gives 0 when the taskId extra is missing, and the result is autoboxed, so
        // taskId is non-null from here on.
        this.taskId = getIntent().getExtras().getLong("taskId");
        this.streakText = this.binding.streak;
        this.countText = this.binding.longestStreak;
        this.reminderText = this.binding.notificationTime;
        this.completeButton = this.binding.completeButton;
        this.contentLayout = this.binding.cardLayout;
        // Tap opens the time picker; long press clears the reminder.
        this.binding.notificationTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReminderClick(v);
            }
        });
        this.binding.notificationTimeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onReminderLongClick(v);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_task_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        DialogInterface.OnClickListener onClickListener;
        int i = item.getItemId();
        // Delete asks for confirmation first; only Yes calls deleteTask, and No has no listener,
        // so it just closes the dialog.
        if (i == R.id.menu_item_delete_task)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_delete_streak_dialog);
            onClickListener = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    deleteTask(dialog, which);
                }
            };
            builder.setPositiveButton("Yes", onClickListener);
            builder.setNegativeButton("No", null);
            builder.show();
            result = true;
        }
        else if (i == R.id.menu_item_edit_task)
        {
            Intent editIntent = new Intent(this, EditTaskActivity.class);
            // Passes the loaded task's id under the same taskId key this screen reads.
            editIntent.putExtra("taskId", this.task.getId());
            startActivity(editIntent);
            result = true;
        } else if (i == R.id.menu_item_share) {
            // Sharing needs write access to external storage; without it the permission is
            // requested under code 100, and onRequestPermissionsResult calls shareTask once it is
            // granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Refused before: the reason is shown, then the permission is asked for again.
                    Toast.makeText(this, R.string.permission_storage_unavailable, Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                shareTask();
            }
            result = true;
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults .length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareTask();
                } else {
                    Toast.makeText(this, R.string.permission_storage_unavailable, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made elsewhere, such as in EditTaskActivity, show on
        // return; the null toggled date rebuilds the calendar.
        if (this.taskId != null) {
            this.task = Task.loadById(this.taskId);
        }
        updateStreakView(task.getResponseDates(), null);
    }
}
