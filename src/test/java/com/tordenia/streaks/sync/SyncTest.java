/*
 * Runs the app's sync end to end against a local StreaksServer, acting as a second device of the
 * same account through StreaksService while the device under test syncs through SyncAdapter or
 * SyncManager. setUp starts the server, sets the API URL property before any service is created,
 * signs up once and logs in again to get a second token, then saves the account with the sign-up
 * token. Each test changes tasks on one or both sides, syncs, and compares the server's task list
 * with the local database.
 */
package com.tordenia.streaks.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.ResponseBody;
import com.tordenia.streaks.networking.ResponseList;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TaskBody;
import com.tordenia.streaks.networking.TaskList;
import com.tordenia.streaks.server.StreaksServer;
import com.tordenia.streaks.useraccount.AccountUtil;
import com.tordenia.streaks.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Instant;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The device syncs through the app's own SyncAdapter/SyncManager against the stand-in server; the
 * test plays a second device of the same account through the app's StreaksService.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private StreaksServer server;
    private Application app;
    private Account account;
    /**
     * The second device's API handle; otherToken is its own session, kept apart from token, which
     * the synced device stores.
     */
    private StreaksService other;
    private String otherToken;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Started for every test and stopped in tearDown.
        server = StreaksServer.start();
        System.setProperty("streaks.api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        other = ApiClient.createService(StreaksService.class);
        CreateUserBody user = new CreateUserBody("ann@example.com", "secret1", null, null);
        token = other.signUp(user).execute().body().accessToken;
        // A second login with the same credentials gives the other device its own token for the
        // same account.
        otherToken = other.login(user).execute().body().accessToken;
        account = new Account("ann@example.com", "Streaks");
        // The synced device's account, saved with the sign-up token and password; the sync reads
        // its account and token from here.
        AccountUtil.saveAccount(app, account, "secret1", token);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void sync() {
        // Calls onPerformSync directly with empty extras and a null provider client instead of
        // asking the framework for a sync, so its results can be checked as soon as it returns.
        new SyncAdapter(app, true).onPerformSync(account, new Bundle(), "com.tordenia.streaks", null, new SyncResult());
    }

    private Task localTask(String name) {
        Task task = new Task(name, null);
        task.save();
        return task;
    }

    /** Creates a task on the server as the second device, with one response for today. */
    private String remoteTask(String name) throws Exception {
        String id = other.createTask(otherToken, new TaskBody(new Task(name, "07:30"))).execute().body().id;
        ResponseList list = new ResponseList(new ArrayList<>());
        // The response is built from JSON with the current time as set_at, so the server holds a
        // response dated today; the bulk call must accept exactly one.
        list.responses.add(new Gson().fromJson("{value: 1, set_at: '" + DateUtils.formatIso8601(Instant.now()) + "'}", ResponseBody.class));
        assertEquals(1, other.sendBulkResponses(id, otherToken, list).execute().body().ids.size());
        return id;
    }

    private TaskBody serverTask(String name) throws Exception {
        // Returns the first server task with that name, or null when none matches, so task names
        // within one test must differ.
        for (TaskBody body : other.getTasks(otherToken, null).execute().body().tasks) {
            if (body.name.equals(name)) return body;
        }
        return null;
    }

    @Test
    public void syncAdapterPullsRemoteTasksPushesLocalOnesAndBroadcasts() throws Exception {
        // Binding SyncService must hand back a binder for the framework to reach the adapter.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        Task read = localTask("Read");
        read.createResponse();
        String walkId = remoteTask("Walk");

        // A single sync must both pull Walk and push Read with its response.
        sync();

        Task walk = Task.findByRemoteId(walkId);
        assertEquals("Walk", walk.getName());
        assertEquals("07:30", walk.getNotificationTime());
        // Walk's response for today came down with it, which gives a streak of 1.
        assertTrue(walk.isCompleteToday());
        assertEquals(1, walk.streakToDisplay());

        TaskBody readOnServer = serverTask("Read");
        // The push writes the server's id back into the local row.
        assertEquals(readOnServer.id, Task.loadById(read.getId()).getRemoteId());
        assertEquals(1, other.getResponses(readOnServer.id, otherToken, null).execute().body().responses.size());
        // Responses that were sent leave the unsynced queue.
        assertTrue(Task.loadById(read.getId()).unsyncedResponses().isEmpty());
        // A successful sync stores a last-synced time that parses as ISO 8601.
        assertNotNull(DateUtils.parseIso8601(AccountUtil.getLastSyncedAt(app)));
        // The sync ends by broadcasting this action, which is what listeners for changes register
        // for.
        assertEquals("com.tordenia.streaks.sync.changes", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void twoSyncsMoveNewTasksAndDeletionsBothWays() throws Exception {
        Task kept = localTask("Kept");
        Task droppedHere = localTask("DroppedHere");
        localTask("DroppedThere");
        // The first sync uploads all three tasks, so each gets a server id.
        sync();
        String droppedThereId = serverTask("DroppedThere").id;

        Task mine = localTask("Mine");
        // A soft delete on the device: the row stays, flagged, for the next sync to send.
        Task.loadById(droppedHere.getId()).destroy();
        String theirsId = remoteTask("Theirs");
        // This deletion is made on the server only.
        assertTrue(other.deleteTask(droppedThereId, otherToken).execute().isSuccessful());
        sync();

        // Each side now holds what the other created, and neither holds what either deleted.
        TaskList onServer = other.getTasks(otherToken, null).execute().body();
        // Kept, Mine and Theirs remain, and both deleted tasks are listed in deletedTaskIds.
        assertEquals(3, onServer.tasks.size());
        assertEquals(Task.loadById(mine.getId()).getRemoteId(), serverTask("Mine").id);
        assertNotNull(serverTask("Kept"));
        assertEquals(2, onServer.deletedTaskIds.size());
        assertEquals("Theirs", Task.findByRemoteId(theirsId).getName());
        assertNull(Task.findByRemoteId(droppedThereId));
        // Once its deletion has been sent, the local row is gone entirely, unlike a soft-deleted
        // row, which still loads.
        assertNull(Task.loadById(droppedHere.getId()));
        // Kept, Mine and Theirs; soft-deleted rows are not counted.
        assertEquals(3, Task.getAllTasks().size());
        assertEquals("Kept", Task.loadById(kept.getId()).getName());
    }

    @Test
    public void refusedRequestsKeepTheSyncWindowAndTheUnsentResponses() throws Exception {
        Task read = localTask("Read");
        read.createResponse();
        // With an expired token the task list is refused, so the next sync asks for the same window.
        AccountUtil.saveAccount(app, account, "secret1", "expired");
        sync();
        // No last-synced time is stored when the task list is refused.
        assertNull(AccountUtil.getLastSyncedAt(app));

        // The server refuses the new task; its response stays queued for a later sync.
        StreaksService real = ApiClient.createService(StreaksService.class);
        // A dynamic proxy over the real service replaces only createTask's first argument, the
        // token, with a refused one, so every other call still succeeds.
        StreaksService refusingNewTasks = (StreaksService) Proxy.newProxyInstance(StreaksService.class.getClassLoader(),
                new Class<?>[]{StreaksService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("createTask")) args[0] = "expired";
                    return method.invoke(real, args);
                });
        // SyncManager is built directly with the device's token and the proxy, without the
        // adapter.
        new SyncManager(app, token, refusingNewTasks).performSync();
        assertNull(Task.loadById(read.getId()).getRemoteId());
        // The task stays without a server id, and its response stays queued instead of being
        // dropped.
        assertEquals(1, Task.loadById(read.getId()).unsyncedResponses().size());
    }

    @Test
    public void staleLocalEditGetsPreconditionFailedAndTakesTheServerCopy() throws Exception {
        Task task = localTask("Read");
        sync();
        String remoteId = Task.loadById(task.getId()).getRemoteId();

        Task local = Task.loadById(task.getId());
        local.updateNameAndTime("Mine", null);
        // The short sleep keeps the server edit from sharing a timestamp with the local one.
        Thread.sleep(5);
        TaskBody theirs = other.getTask(remoteId, otherToken).execute().body();
        theirs.name = "Theirs";
        assertTrue(other.updateTask(remoteId, otherToken, theirs).execute().isSuccessful());
        // The last sync window already covers the other device's edit, so only the push meets it.
        AccountUtil.saveLastSyncedAt(app, DateUtils.formatIso8601(Instant.now().plusSeconds(1)));

        // performSync still reports success although the server refused the pushed edit.
        assertTrue(new SyncManager(app, token, ApiClient.createService(StreaksService.class)).performSync());

        assertEquals("Theirs", serverTask("Theirs").name);
        // The local edit is dropped and the server's copy replaces it.
        assertEquals("Theirs", Task.loadById(task.getId()).getName());
    }
}
