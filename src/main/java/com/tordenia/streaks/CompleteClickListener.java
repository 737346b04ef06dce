package com.tordenia.streaks;

import android.view.View;

import com.tordenia.streaks.models.Task;

/**
 * Records today's response for the task on every click, then tells the listener. The caller
 * disables the button to keep a task from being completed twice.
 */
final class CompleteClickListener implements View.OnClickListener {

  private final Task task;
  private final CompleteListener listener;

  CompleteClickListener(Task task, CompleteListener listener) {
    this.task = task;
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    task.createResponse();
    listener.onComplete(view);
  }
}
