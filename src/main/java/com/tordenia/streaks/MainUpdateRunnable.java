/*
 * Calls refreshList on the MainActivity it was created with, each time it is run, on whichever
 * thread runs it.
 */
package com.tordenia.streaks;

final class MainUpdateRunnable implements Runnable {

  private final MainActivity activity;

  private MainUpdateRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainUpdateRunnable(activity);
  }

  @Override
  public void run() {
    activity.refreshList();
  }
}
