/*
 * Asks for the GET_ACCOUNTS permission when created and, once it is granted, fills the view pager
 * with a sign-up page and a user account page. When the system says a rationale is due, a dialog
 * explains the request: its allow button asks again and its cancel button closes the screen.
 * onRequestPermissionsResult, matched on request code 100, either shows the pager, closes the
 * screen or runs the check again, so a refusal that still allows a rationale brings the dialog
 * back. nextPage steps the pages forward and wraps.
 */
package com.tordenia.streaks.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tordenia.streaks.R;
import com.tordenia.streaks.SyncAwareActivity;
import com.tordenia.streaks.bindings.AccountsActivityBinding;
import com.tordenia.streaks.useraccount.BaseAccountFragment;
import com.tordenia.streaks.useraccount.SignUpFragment;
import com.tordenia.streaks.useraccount.UserAccountFragment;

public class AccountsActivity extends SyncAwareActivity {
    AccountsActivityBinding binding;
    ViewPager pager;
    /**
     * Cancel handler of the rationale dialog; without the permission the pager is never filled, so
     * the screen is closed.
     */
    void onPermissionDenied(DialogInterface dialogInterface, int i) {
        this.finish();
    }

    /**
     * Allow handler of the rationale dialog; it uses request code 100, the code
     * onRequestPermissionsResult checks.
     */
    final void requestAccountsPermission(DialogInterface dialog, int id) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 100);
    }
    private void checkAccountsPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // This is true after an earlier refusal that was not marked as final, so the dialog
            // explains before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                Log.d("AccountsActivity", "ASking to show an explanation I guess");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_contacts_title);
                builder.setMessage(R.string.permission_contacts_message);
                builder.setPositiveButton(R.string.permission_allow, AccountsDialogClickListener.create(this));
                builder.setNegativeButton(R.string.permission_cancel, AccountsCancelClickListener.create(this));
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        100);
                Log.d("AccountsActivity", "requested permission");
            }
        } else {
            // The permission is already granted, so the pager is filled at once with no prompt.
            showAccountsPager();
        }
    }

    private void showAccountsPager() {
        AccountsPagerAdapter pagerAdapter = new AccountsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    public void nextPage() {
        int currentItem = pager.getCurrentItem();
        // Wraps to the first page when the next index reaches the pager's child view count; for
        // example, with two children, page 1 goes back to page 0.
        if (currentItem + 1 >= pager.getChildCount()) {
            pager.setCurrentItem(0, true);
        } else {
            pager.setCurrentItem(currentItem + 1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = (AccountsActivityBinding) DataBindingUtil.setContentView(this, R.layout.activity_accounts);
        pager = binding.viewPager;
        checkAccountsPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array, as when the request is cut short, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAccountsPager();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                    // Refused for good: asking again would be refused at once, so the screen closes.
                    finish();
                } else {
                    // Refused but not for good: the check runs again and, since a rationale is now
                    // due, shows the dialog.
                    checkAccountsPermission();
                }
                break;

        }
    }

    class AccountsPagerAdapter extends FragmentPagerAdapter {
        public AccountsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 and 1 would return null; a getCount of 2 keeps the pager from
            // asking for them.
            BaseAccountFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SignUpFragment();
                    break;
                case 1:
                    fragment = new UserAccountFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
