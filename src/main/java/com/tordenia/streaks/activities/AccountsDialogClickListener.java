/*
 * Adapts a dialog button click into a call to AccountsActivity.requestAccountsPermission, passing
 * the dialog and pressed button through unchanged; instances come only from create, since the
 * constructor is private.
 */
package com.tordenia.streaks.activities;

import android.content.DialogInterface;

final class AccountsDialogClickListener implements DialogInterface.OnClickListener {
    private final AccountsActivity activity;

    private AccountsDialogClickListener(AccountsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(AccountsActivity activity) {
        return new AccountsDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.requestAccountsPermission(dialog, which);
    }
}
