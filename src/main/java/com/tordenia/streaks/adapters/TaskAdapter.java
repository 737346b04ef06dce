/*
 * Draws each task as a card with its name, streak, a row of seven day squares and a complete
 * button. The constructor fixes the seven days and loads every response from the start of the day
 * at index 6 onward into a key set. A square is marked when the set holds the task's id and that
 * day's short date joined by a colon. Completing a task creates a response, sends an analytics
 * event and calls setTasks, which reloads the key set and redraws every row. Tapping a card opens
 * TaskInfoActivity for that task.
 */
package com.tordenia.streaks.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tordenia.streaks.MyApp;
import com.tordenia.streaks.R;
import com.tordenia.streaks.activities.TaskInfoActivity;
import com.tordenia.streaks.models.Response;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;
import com.roomorama.caldroid.SquareTextView;

import org.threeten.bp.Instant;

import java.util.HashMap;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter {
    Context context;
    List<Task> tasks;
    /**
     * The map is used as a set: only presence matters, so a missing key reads as null and means no
     * response that day.
     */
    private HashMap<String, Boolean> responseKeys;
    /**
     * The days are computed once in the constructor; setTasks reloads responses but keeps these
     * days.
     */
    private List<Instant> days;

    public TaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;

        days = DateUtils.lastSevenDays();
        List<Response> allAfter = Response.getAllAfter(DateUtils.startOfDay(days.get(6)));
        responseKeys = new HashMap<>();
        for (int i = 0; i < allAfter.size(); i++) {
            responseKeys.put(allAfter.get(i).toKey(), true);
        }
    }

    void onCompleteClicked(Task task, View view) {
        completeTask(task);
    }

    private void openTaskInfo(Long taskId) {
        Intent intent = new Intent(context, TaskInfoActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    void onTaskClicked(Task task, View view) {
        openTaskInfo(task.getId());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public TaskViewHolder createTaskViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.recycler_view_task, parent, false);
        return new TaskViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTask((TaskViewHolder) holder, position);
    }

    public void bindTask(TaskViewHolder holder, int position) {
        Task task = tasks.get(position);
        holder.titleView.setText(task.getName());
        holder.streakView.setText(Long.toString(task.streakToDisplay()));
        holder.cardView.setOnClickListener(TaskInfoClickListener.create(this, task));
        // Holders are reused, so the previous row's squares are cleared before seven new ones are
        // added.
        holder.weekLayout.removeAllViews();
        // The loop runs from index 6 down to 0, so the square for index 6 is added first.
        for (int i = days.size() - 1; i >= 0; i--) {
            Instant day = days.get(i);
            SquareTextView dayView = new SquareTextView(context);
            dayView.setText(Integer.toString(day.atZone(DateUtils.defaultZone).getDayOfMonth()));
            // An equal weight of 1 shares the row's width among the seven squares.
            dayView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            dayView.setGravity(Gravity.CENTER);
            // Keys must match what Response.toKey builds, and a day before the loaded bound always
            // shows empty.
            if (responseKeys.get(task.getId() + ":" + DateUtils.formatShortDate(day)) != null) {
                dayView.setTextColor(context.getResources().getColor(R.color.white));
                dayView.setBackgroundResource(R.drawable.ic_success_date);
            } else {
                dayView.setBackgroundResource(R.drawable.ic_empty_date);
            }
            holder.weekLayout.addView(dayView);
        }

        if (task.isCompleteToday()) {
            // Both branches set the enabled state and the text because a reused holder keeps
            // whatever the previous task set.
            holder.yesButton.setEnabled(false);
            holder.yesButton.setText(context.getString(R.string.disabled_complete_button));
        } else {
            holder.yesButton.setEnabled(true);
            holder.yesButton.setOnClickListener(TaskCompleteClickListener.create(this, task));
            holder.yesButton.setText(context.getString(R.string.complete));
        }
    }

    public void completeTask(Task task) {
        task.createResponse();
        Tracker tracker = ((MyApp) context.getApplicationContext()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Response")
                .setAction("Complete Button")
                .setLabel("Recycler Screen")
                .setValue(1L).build());
        // This reloads responses and rebinds every row so the new response shows.
        setTasks(tasks);
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
        // This runs the same query as the constructor, over the unchanged days list.
        List<Response> allAfter = Response.getAllAfter(DateUtils.startOfDay(days.get(6)));
        responseKeys = new HashMap<>();
        for (int i = 0; i < allAfter.size(); i++) {
            responseKeys.put(allAfter.get(i).toKey(), true);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskViewHolder(parent, viewType);
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public CardView cardView;
        public TextView titleView;
        public TextView streakView;
        public LinearLayout weekLayout;
        public Button yesButton;

        public TaskViewHolder(View v) {
            super(v);
            this.root = v;
            this.titleView = (TextView) v.findViewById(R.id.task_title);
            this.yesButton = (Button) v.findViewById(R.id.task_yes_button);
            this.streakView = (TextView) v.findViewById(R.id.task_display_streak);
            this.cardView = (CardView) v.findViewById(R.id.task_list_item_card);
            this.weekLayout = (LinearLayout) v.findViewById(R.id.task_week_responses);
        }

    }
}
