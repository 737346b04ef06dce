/*
 * Forwards each click to the activity's onBuyClicked, passing the clicked view along; create is
 * the only way to build one.
 */
package com.tordenia.streaks;

import android.view.View;

final class BillingClickListener implements View.OnClickListener {

  private final BillingActivity activity;

  private BillingClickListener(BillingActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BillingActivity activity) {
    return new BillingClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBuyClicked(view);
  }
}
