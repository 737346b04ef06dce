/*
 * Shared base for the account screens hosted by AccountsActivity. It inflates the email and
 * password form, enables the action button only while the password has at least six characters,
 * and routes the button and keyboard action to the subclass's submit() and the switcher link to
 * the activity's next page. A subclass calls storeResponse, then storeAccount and syncData, all of
 * which read the fields storeResponse sets. A single ProgressDialog is shown and hidden through
 * the helpers, and hiding it finishes the activity once an account has been stored.
 */
package com.tordenia.streaks.useraccount;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.tordenia.streaks.R;
import com.tordenia.streaks.activities.AccountsActivity;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TokenResponse;
import com.tordenia.streaks.sync.SyncManager;

import rx.Subscription;

import java.io.IOException;

public abstract class BaseAccountFragment extends Fragment {
    /**
     * At most one dialog exists at a time; null whenever none is showing.
     */
    private ProgressDialog progressDialog;
    protected AccountsActivity activity;
    protected TextView switcherText;
    protected AutoCompleteTextView emailField;
    protected EditText passwordField;
    protected Button actionButton;
    protected View formView;
    /**
     * Set only by storeAccount; once non-null, hideProgressDialog also finishes the activity.
     */
    private Account account;
    protected TokenResponse tokenResponse;
    protected CreateUserBody createUserBody;
    protected Context context;

    protected abstract void submit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_user_account, container, false);

        // Set up the login form.
        emailField = (AutoCompleteTextView) root.findViewById(R.id.email);
        passwordField = (EditText) root.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this::handleEditorAction);

        actionButton = (Button) root.findViewById(R.id.action_button);
        actionButton.setText(getSubmitLabel());
        actionButton.setOnClickListener(v -> {
            onSubmitClick(v);
        });

        formView = root.findViewById(R.id.login_form);
        switcherText = (TextView) root.findViewById(R.id.account_action_switcher_text);
        switcherText.setText(getSwitchLabel());
        switcherText.setOnClickListener(v -> onSwitcherClick(v));
        context = getContext();
        // The cast requires the host to be AccountsActivity, and the text subscription is added to
        // the activity's subscriptions collection rather than kept by the fragment.
        activity = (AccountsActivity) getActivity();
        activity.subscriptions.add(createTextSubscription());

        return root;
    }

    /**
     * The account name is the submitted email and its type is "Streaks", the type
     * AccountUtil.getAccount searches for; tokenResponse and createUserBody must already be set.
     */
    public void storeAccount() {
        Log.d("UserAccountFragment", "Access token received");
        account = new Account(createUserBody.user.email, "Streaks");
        AccountUtil.saveAccount(context, account, createUserBody.user.password, tokenResponse.accessToken);
    }

    public Subscription createTextSubscription() {
        return RxTextView.textChangeEvents(passwordField).subscribe((textViewTextChangeEvent) -> {
            updateButtonState(textViewTextChangeEvent);
        });
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void onSwitcherClick(View v) {
        AccountsActivity a = (AccountsActivity) getActivity();
        a.nextPage();
    }

    protected abstract Integer getSubmitLabel();

    protected abstract Integer getSwitchLabel();

    private void updateButtonState(TextViewTextChangeEvent event) {
        String currentText = event.text().toString();
        // Only the password field is watched: "abc12" (5 characters) disables the button, "abc123"
        // (6) enables it, whatever the email field holds.
        boolean enableButton = currentText.length() >= 6;

        actionButton.setClickable(enableButton);
        actionButton.setEnabled(enableButton);
    }

    private boolean handleEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // IME_NULL covers the Enter key, while R.id.login matches the custom editor action id, so
        // either one submits.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            submit();
            return true;
        }
        return false;
    }

    /**
     * Runs the whole sync on the calling thread and needs tokenResponse from storeResponse; only
     * the dialog message change is posted to the UI thread.
     */
    public void syncData() throws IOException {
        showProgressOnUiThread(R.string.syncing_data);

        String accessToken = tokenResponse.accessToken;

        StreaksService syncService = ApiClient.createService(StreaksService.class);
        SyncManager syncManager = new SyncManager(context, accessToken, syncService);
        syncManager.performSync();
    }

    protected void storeResponse(TokenResponse tokenResponse, CreateUserBody createUserBody) {
        this.tokenResponse = tokenResponse;
        this.createUserBody = createUserBody;
    }

    protected void reportError(Throwable e) {
        e.printStackTrace();
        for (StackTraceElement element : e.getStackTrace()) {
            Log.d("UserAccountFragment", "Error: " + element.toString());
        }
        Snackbar.make(formView, R.string.generic_error, Snackbar.LENGTH_LONG).show();
        this.hideProgressOnUiThread();
    }

    public static final boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Requires progressDialog to exist, i.e. showProgressDialog has run and the dialog has not
     * been hidden since.
     */
    private void setProgressMessage(int resourceId) {
        progressDialog.setMessage(context.getResources().getString(resourceId));
    }

    // Changes the message of the progress dialog that is already showing
    protected void showProgressOnUiThread(int resourceId) {
        // Posting to the UI thread lets background work change the dialog text.
        activity.runOnUiThread(() -> {
            setProgressMessage(resourceId);
        });
    }

    protected Void hideProgressOnUiThread(){
        // Posting to the UI thread lets the background sign-up work hide the dialog directly as
        // well as through onCompleted.
        activity.runOnUiThread(() -> {
            hideProgressDialog();
        });
        return null;
    }

    protected Void showProgressDialog(int resourceId) {
        Log.d("UserAccountFragment", "Show Progress Dialog called");
        // While a dialog is already showing, further calls keep the existing dialog and its
        // message unchanged.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            setProgressMessage(resourceId);
            progressDialog.show();
        }
        return null;
    }

    final void hideProgressDialog() {
        // Can be called twice for one request, e.g. after a failed sign-up and again on completion
        if (progressDialog != null) {
            // Making the dialog cancelable before dismissing undoes the non-cancelable setup from
            // showProgressDialog.
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
            progressDialog = null;
        }

        // After a successful storeAccount, closing the dialog also closes AccountsActivity; on
        // failure account stays null and the form remains for another try.
        if (account != null) {
            activity.finish();
        }
    }
}
