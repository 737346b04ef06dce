/*
 * Click listener bound to one task by TaskAdapter.bindTask; a click on the card calls the
 * adapter's onTaskClicked, which opens TaskInfoActivity with the task's id.
 */
package com.tordenia.streaks.adapters;

import android.view.View;

import com.tordenia.streaks.models.Task;

final class TaskInfoClickListener implements View.OnClickListener {

  private final TaskAdapter adapter;

  private final Task task;

  private TaskInfoClickListener(TaskAdapter adapter, Task task) {
    this.adapter = adapter;
    this.task = task;
  }

  public static View.OnClickListener create(TaskAdapter adapter, Task task) {
    return new TaskInfoClickListener(adapter, task);
  }

  @Override
  public void onClick(View view) {
    adapter.onTaskClicked(task, view);
  }
}
