package com.tordenia.streaks.activities;

import android.content.DialogInterface;

/**
 * Forwards the rationale dialog's Cancel click, with dialog and button index, to
 * AccountsActivity.onPermissionDenied.
 */
final class AccountsDeleteClickListener implements DialogInterface.OnClickListener {
    private final AccountsActivity activity;

    private AccountsDeleteClickListener(AccountsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(AccountsActivity activity) {
        return new AccountsDeleteClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        activity.onPermissionDenied(dialog, i);
    }
}
