/*
 * Click listener bound to one task by TaskAdapter.bindTask; a click on the complete button calls
 * the adapter's onCompleteClicked with that task, which records a response.
 */
package com.tordenia.streaks.adapters;

import android.view.View;

import com.tordenia.streaks.models.Task;

final class TaskCompleteClickListener implements View.OnClickListener {

  private final TaskAdapter adapter;

  private final Task task;

  private TaskCompleteClickListener(TaskAdapter adapter, Task task) {
    this.adapter = adapter;
    this.task = task;
  }

  public static View.OnClickListener create(TaskAdapter adapter, Task task) {
    return new TaskCompleteClickListener(adapter, task);
  }

  @Override
  public void onClick(View view) {
    adapter.onCompleteClicked(task, view);
  }
}
