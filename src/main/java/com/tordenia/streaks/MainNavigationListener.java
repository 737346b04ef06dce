/*
 * Hands each navigation drawer item selection to MainActivity.onNavigationItemSelected and returns
 * that method's answer unchanged.
 */
package com.tordenia.streaks;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

final class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

  private final MainActivity activity;

  private MainNavigationListener(MainActivity activity) {
    this.activity = activity;
  }

  public static NavigationView.OnNavigationItemSelectedListener create(MainActivity activity) {
    return new MainNavigationListener(activity);
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // NavigationView uses the returned boolean to decide whether to show the item as selected.
    return activity.onNavigationItemSelected(item);
  }
}
