package com.tordenia.streaks;

import android.content.DialogInterface;

/**
 * The positive button of the delete dialog: destroys the activity's task and closes the screen,
 * since there is no task left to show.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

  private final TaskInfoActivity activity;

  DeleteConfirmListener(TaskInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.task.destroy();
    activity.finish();
  }
}
