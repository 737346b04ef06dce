/*
 * Stateless shared comparator that orders tasks by MainActivity.compareCompletion; it is raw, so
 * any argument that is not a Task throws ClassCastException.
 */
package com.tordenia.streaks;

import com.tordenia.streaks.models.Task;

import java.util.Comparator;

final class TaskComparator implements Comparator {

  private static final TaskComparator INSTANCE = new TaskComparator();

  private TaskComparator() {

  }

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(Object first, Object second) {
    return MainActivity.compareCompletion((Task) first, (Task) second);
  }
}
