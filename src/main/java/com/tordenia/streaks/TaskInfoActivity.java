/*
 * Shows one task loaded by the id in the launching intent: its name, its current streak, its
 * reminder time and a month calendar with every response date highlighted. The task field is the
 * shared state, and each handler reads or changes it and then refreshes the matching view. A tap
 * on the reminder row opens a time picker whose result returns through onTimeSet, and a long press
 * clears the reminder; both end in updateNotificationTimeText. The menu either shares a streak
 * summary as plain text or asks before deleting the task, and onComplete refreshes the streak and
 * disables the button.
 */
package com.tordenia.streaks;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.HitBuilders;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class TaskInfoActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnLongClickListener, CompleteListener{
    /**
     * Loaded once in onCreate; the handlers below read it, so none of them can work before
     * onCreate has set it.
     */
    Task task;
    private TextView streakText;
    private TextView notificationTimeText;
    private LinearLayout notificationTimeLayout;
    private Button completeButton;

    /**
     * A null notification time means no reminder is set and shows the no-reminder string;
     * otherwise the stored text is shown unchanged.
     */
    private void updateNotificationTimeText(){
        if(task.getNotificationTime() == null)
            notificationTimeText.setText(R.string.no_reminder);
        else{
            Log.d("TaskInfo",task.getNotificationTime()+" is the Notification Time");
            notificationTimeText.setText(task.getNotificationTime());
        }
    }

    @Override
    public void onClick(View view) {
        // The reminder layout is the only view registered here with this listener, so other ids
        // are ignored.
        if(view.getId() == notificationTimeLayout.getId()) {
            TimePickerFragment fragment = new TimePickerFragment();
            // The picked time comes back to this activity through onTimeSet.
            fragment.setTimeSetListener(this);
            fragment.show(getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void onComplete(View v){
        ((MyApp)getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Response").setAction("Complete Button").setLabel("Task info").setValue(1L).build());
        // Re-reads the streak from the task rather than adding one, so the label matches whatever
        // the completion stored.
        streakText.setText(Long.toString(task.streakToDisplay()));
        // Leaves the button in the same state onCreate gives a task that is already complete
        // today.
        completeButton.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);


        // The task id arrives as the taskId extra of the starting intent.
        Long taskId = getIntent().getExtras().getLong("taskId");
        if(taskId != null){
            task = Task.loadById(taskId);
        }


        TextView nameText = (TextView)findViewById(R.id.task_info_name);
        nameText.setText(task.getName());

        streakText = (TextView)findViewById(R.id.task_info_streak);
        streakText.setText(Long.toString(task.streakToDisplay()));


        notificationTimeText = (TextView)findViewById(R.id.task_info_notification_time);


        completeButton = (Button)findViewById(R.id.task_complete_button);
        // Only a task not yet completed today gets the complete listener; a task done today keeps
        // a disabled button with no listener attached.
        if(task.isCompleteToday()){
            completeButton.setEnabled(false);
        }
        else{
            completeButton.setEnabled(true);
            completeButton.setOnClickListener(new CompleteClickListener(task,this));
        }

        // This call must come after the lookup of notificationTimeText above, because it writes to
        // that view.
        updateNotificationTimeText();
        notificationTimeLayout = (LinearLayout)findViewById(R.id.task_info_notification_time_layout);
        notificationTimeLayout.setOnClickListener(this);
        notificationTimeLayout.setOnLongClickListener(this);

        //
        // Setup caldroid as an embedded fragment
        //
        CaldroidFragment caldroidFragment = new CaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so in March it gives 2 and the argument holds 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", false);

        caldroidFragment.setArguments(args);

        // Setup Caldroid
        Log.d("TaskInfo","BEfore getting dates");
        List<Date> realDates = task.getResponseDates();
        Log.d("TaskInfo","After getting dates");
        // The listener is attached only when there is at least one date, so get(0) below always
        // has an element to return.
        if(realDates.size()>0)
            caldroidFragment.setCaldroidListener(new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    // The older screen does not toggle days.
                }

                // Caldroid 3.0.1 can move only once its view exists.
                @Override
                public void onCaldroidViewCreated() {
                    // Opens the calendar on the first date in the list the task returned.
                    caldroidFragment.moveToDate(realDates.get(0));
                }
            });

        // Highlight every completed date
        for(ListIterator<Date> iter = realDates.listIterator(); iter.hasNext();){
            Date d = iter.next();
            // Each response date gets the success background and white text.
            caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(this, R.drawable.ic_success_date),d);
            caldroidFragment.setTextColorForDate(R.color.white,d);
        }
        Log.d("TaskInfo","After the loop");


        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(R.id.cal, caldroidFragment);
        // The fragment is added only after all of the date styling has been set on it.
        t.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_task_info, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        // Passing null is what updateNotificationTimeText then reads as no reminder.
        if(view.getId() == notificationTimeLayout.getId()){
            task.updateNotificationTime(null);
            updateNotificationTimeText();
        }
        // Returning true marks the long press as consumed for any view that reaches this method.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_share ) {
            StringBuilder sb = new StringBuilder();
            sb.append("Completed \""+task.getName()+"\" for ");
            // A streak of 1 reads as "1 day"; any other count, such as 5, reads as "5 days in a
            // row".
            if(task.streakToDisplay() == 1)
                sb.append("1 day");
            else
                sb.append(task.streakToDisplay() +" days in a row");
            sb.append(" with help of https://play.google.com/store/apps/details?id=com.example.streaks");
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(shareIntent, "Share your Streak!"));
        }
        if(id == R.id.menu_item_delete_task){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_delete_streak_dialog);
            // The Yes button hands the deletion to DeleteConfirmListener; No has no listener, so
            // it only closes the dialog.
            builder.setPositiveButton("Yes",new DeleteConfirmListener(this));
            builder.setNegativeButton("No",null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The formatted string is the form that is stored on the task and later shown by
        // updateNotificationTimeText.
        String t = DateUtils.formatHourMinute(hour, minute);
        // Stores the time through the task first, because updateNotificationTimeText reads
        // only the task.
        task.updateNotificationTime(t);
        updateNotificationTimeText();
        Log.d("TaskInfo", task.getNotificationTime());
    }
}
