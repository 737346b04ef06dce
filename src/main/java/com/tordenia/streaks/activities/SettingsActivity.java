/*
 * Builds the settings screen from the pref XML and removes one of two preference groups depending
 * on whether an account is signed in. The account action preference opens AccountsActivity when no
 * account exists, or otherwise asks to confirm sign-out. Confirming removes that preference, shows
 * a blocking progress dialog and runs the logout on an I/O thread. A true logout result leads back
 * to the main thread, where the dialog is dismissed, the screen is rebuilt and an analytics event
 * is sent. summaryListener keeps each bound preference's summary in step with its stored value.
 */
package com.tordenia.streaks.activities;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.tordenia.streaks.MyApp;
import com.tordenia.streaks.R;
import com.tordenia.streaks.useraccount.AccountUtil;
import com.tordenia.streaks.util.DateUtils;

import java.io.IOException;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsActivity extends DelegatingPreferenceActivity {

    /**
     * This listener is static and shared by every bound preference, so it holds no activity state.
     * It turns a value into a summary by type: a parseable last_synced_at date is formatted, a
     * list value shows its entry label, a ringtone URI shows the ringtone title, and anything else
     * shows the raw string.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            Log.d("SettingsActivity", "String value: " + stringValue);
            Log.d("SettingsActivity", "Key: " + preference.getKey());

            if (preference.getKey().equals("last_synced_at") && DateUtils.parseIso8601(stringValue) != null) {
                preference.setSummary(DateUtils.formatDateTime(stringValue));
            } else if (preference instanceof ListPreference) {

                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // A value absent from the list gives index -1 and clears the summary instead of
                // indexing out of range.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index]  : null);

            } else if (preference instanceof RingtonePreference) {

                if (TextUtils.isEmpty(stringValue)) {
                    // An empty value leaves the summary unchanged.
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                    // getRingtone gives null when the URI cannot be resolved, which clears the
                    // summary.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }

                }

            } else {

                preference.setSummary(stringValue);
            }

            // Returning true lets the new value be saved.
            return true;
        }
    };
    private PreferenceScreen screen;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;

    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);

        // The listener is run once by hand with the stored string, or an empty string when none is
        // stored, so the summary is right before any change.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    final void onSignOutConfirmed(Preference preference, DialogInterface dialogInterface, int id) {
        // The preference is removed at once so it cannot be tapped again while the logout runs.
        screen.removePreference(preference);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Back and outside taps cannot close it; it is dismissed in onLogoutComplete and
        // showSignOutError.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.logging_you_out));
        progressDialog.show();
        signOut();
    }

    /**
     * A false logout result or an error posts the sign-out error instead of emitting a value. The
     * final call runs on every path but the error's.
     */
    void performLogout(Subscriber emitter) {
        try {
            if (AccountUtil.logout(this, AccountUtil.getAccount(this))) {
                emitter.onNext(true);
            } else {
                // A false result completes the stream with no value, so onSignOutResult and
                // onLogoutComplete do not run.
                runOnUiThread(SettingsReloadRunnable.create(this));
            }
        } catch (AuthenticatorException | OperationCanceledException | IOException e) {
            runOnUiThread(SettingsReloadRunnable.create(this));
            emitter.onError(e);
            // Returning here keeps onCompleted from following onError, because Rx allows only one
            // terminal event.
            return;
        }
        emitter.onCompleted();
    }

    void onSignOutResult(Object object) {
        onLogoutComplete();
    }

    private static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are compared, so multi-pane is used on extra-large
        // screens alone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    final boolean onSignOutClicked(Preference preference, Preference preference1) {
        // With no account there is nothing to sign out of, so the sign-in screen opens and this
        // one closes.
        if (AccountUtil.getAccount(this) != null) {
            dialog = buildSignOutDialog(preference);
            dialog.show();
        } else {
            Intent intent = new Intent(this, AccountsActivity.class);
            startActivity(intent);
            this.finish();
        }
        return true;
    }

    private AlertDialog buildSignOutDialog(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sign_out_dialog_title);
        builder.setMessage(R.string.sign_out_dialog_message);
        builder.setPositiveButton(R.string.action_sign_out, SettingsDialogClickListener.create(this, preference));
        builder.setNegativeButton(R.string.permission_cancel, null);
        // The dialog is also stored in the field because signOut hands that field to the
        // completion action.
        dialog = builder.create();
        return dialog;
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    static void onError(Throwable t) {

    }

    private void refreshPreferences() {
        // Clearing first keeps addPreferencesFromResource from adding a second copy of every
        // preference when this runs again after logout.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.pref);

        screen = getPreferenceScreen();

        boolean signedIn = AccountUtil.getAccount(this) != null;
        if (signedIn) {
            screen.removePreference(findPreference("signed_out_preferences"));
            // The sync time summary is bound only in the signed-in case.
            bindSummary(findPreference("last_synced_at"));
        } else {
            screen.removePreference(findPreference("signed_in_preferences"));
        }
        Preference accountActionPreference = findPreference("account_action");

        accountActionPreference.setOnPreferenceClickListener(SettingsPreferenceClickListener.create(this, accountActionPreference));

    }

    private void signOut() {
        // The logout runs on an I/O thread because it blocks, and results come back on the main
        // thread because the handlers touch views. The three arguments handle a value, an error
        // and completion.
        Observable.create(SettingsResultListener.create(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SettingsValueListener.create(this), SettingsErrorListener.getInstance(), DismissDialogAction.create(dialog));
    }

    private void onLogoutComplete() {
        progressDialog.dismiss();
        // Rebuilding after the dismiss shows the signed-out group and a fresh account action
        // preference, replacing the one removed on confirmation.
        refreshPreferences();
        Tracker tracker = ((MyApp) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Account")
                .setAction("Logout")
                .setLabel("Settings Activity")
                .setValue(1L).build());
    }

    final void showSignOutError() {
        progressDialog.dismiss();
        Snackbar.make(getListView(), R.string.generic_error, Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        refreshPreferences();
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes to the default handling first; the parent activity is opened only if that
            // does not consume it.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
