/*
 * Wraps an AccountsActivity for a dialog. The private constructor makes create the only way to get
 * one, and create returns it as the plain DialogInterface listener type.
 */
package com.tordenia.streaks.activities;

import android.content.DialogInterface;

/**
 * Forwards the rationale dialog's Cancel click, with dialog and button index, to
 * AccountsActivity.onPermissionDenied.
 */
final class AccountsCancelClickListener implements DialogInterface.OnClickListener {
    private final AccountsActivity activity;

    private AccountsCancelClickListener(AccountsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(AccountsActivity activity) {
        return new AccountsCancelClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        // The activity decides what a denial means; this class adds no handling of its own.
        activity.onPermissionDenied(dialog, i);
    }
}
