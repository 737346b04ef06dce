/*
 * Exercises AccountAuthenticator against a local StreaksServer. setUp signs up one user and keeps
 * its token, and each test stores the account through AccountUtil before asking the authenticator.
 * addAccount answers with an intent for AccountsActivity while no account is stored, and with
 * error 400 once one is. getAuthToken returns the cached token until it is invalidated, then gets
 * a new one from the server, and falls back to the accounts screen when that login is refused.
 */
package com.tordenia.streaks.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tordenia.streaks.R;
import com.tordenia.streaks.activities.AccountsActivity;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.server.StreaksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account authenticator against the stand-in server, with the account stored as the sign-in
 * screens store it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StreaksServer server;
    private Application app;
    private StreaksService service;
    private String token;
    private final Account account = new Account("ann@example.com", "Streaks");

    @Before
    public void setUp() throws Exception {
        server = StreaksServer.start();
        System.setProperty("streaks.api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        service = ApiClient.createService(StreaksService.class);
        // The sign-up token is the one later expected back from the cache.
        token = service.signUp(new CreateUserBody(account.name, "secret1", null, null)).execute().body().accessToken;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authenticatorAllowsOneAccountAndHandsOutCachedOrFreshTokens() throws Exception {
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        // With no account stored, addAccount hands back an intent to open the accounts screen
        // instead of adding anything.
        Intent add = authenticator.addAccount(null, "Streaks", "full_access", null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountsActivity.class.getName(), add.getComponent().getClassName());

        AccountUtil.saveAccount(app, account, "secret1", token);
        // A second account is refused with code 400 and the one-account message.
        Bundle refused = authenticator.addAccount(null, "Streaks", "full_access", null, null);
        assertEquals(400, refused.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals(app.getString(R.string.one_account_allowed), refused.getString(AccountManager.KEY_ERROR_MESSAGE));

        assertEquals(token, authenticator.getAuthToken(null, account, "full_access", new Bundle()).getString(AccountManager.KEY_AUTHTOKEN));

        // Invalidating drops the cached token, so the next request has to go to the server with
        // the saved password.
        AccountManager.get(app).invalidateAuthToken("Streaks", token);
        String fresh = authenticator.getAuthToken(null, account, "full_access", new Bundle()).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals(token, fresh);
        // The new token must be accepted by the server, not just differ from the old one.
        assertEquals(200, service.getTasks(fresh, null).execute().code());
    }

    @Test
    public void rejectedLoginFallsBackToTheAccountsScreen() throws Exception {
        // The stored password no longer matches the server's, so the login that follows
        // invalidation is refused.
        AccountUtil.saveAccount(app, account, "changed-elsewhere", token);
        AccountManager.get(app).invalidateAuthToken("Streaks", token);

        Bundle result = new AccountAuthenticator(app).getAuthToken(null, account, "full_access", new Bundle());

        // No token comes back, only an intent to sign in again on the accounts screen.
        assertNull(result.getString(AccountManager.KEY_AUTHTOKEN));
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
