/*
 * Wraps a support AlertDialog in an RxJava Action0 whose call dismisses it, so dismissal can be
 * passed wherever an Action0 callback is taken.
 */
package com.tordenia.streaks.activities;

import android.support.v7.app.AlertDialog;

import rx.functions.Action0;

final class DismissDialogAction implements Action0 {
    private final AlertDialog dialog;

    private DismissDialogAction(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static Action0 create(AlertDialog dialog) {
        return new DismissDialogAction(dialog);
    }

    @Override
    public void call()
    {
        dialog.dismiss();
    }
}
