package com.tordenia.streaks;

import android.view.View;

/**
 * Told once a task has been completed through a CompleteClickListener; the view is the clicked
 * button.
 */
public interface CompleteListener {
  void onComplete(View v);
}
