package com.tordenia.streaks.activities;

/**
 * Dismisses the dialog it was created with when invoked.
 */
final class DismissDialogAction implements e.c.a_2 {
    private final android.support.v7.app.e_2 dialog;

    private DismissDialogAction(android.support.v7.app.e_2 dialog) {
        this.dialog = dialog;
    }

    public static e.c.a_2 create(android.support.v7.app.e_2 dialog) {
        return new DismissDialogAction(dialog);
    }

    @Override
    public void a()
    {
        dialog.dismiss();
    }
}
