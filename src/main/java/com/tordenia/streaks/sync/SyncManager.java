/*
 * Runs a two-way sync between the local ActiveAndroid models and the REST service, once per
 * performSync call. It first pulls tasks and responses changed since the stored last-sync time,
 * deciding each task by comparing server and local updatedAt. It then sends local deletions, then
 * creates or updates tasks on the server and uploads responses that lack a remote id. The shared
 * dataChanged flag records whether any pull step altered local data and is what performSync
 * returns. An IOException from any phase stops the run before the last-sync time is saved.
 */
package com.tordenia.streaks.sync;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.networking.BulkResponseBody;
import com.tordenia.streaks.networking.ResponseBody;
import com.tordenia.streaks.networking.ResponseList;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TaskBody;
import com.tordenia.streaks.networking.TaskList;
import com.tordenia.streaks.useraccount.AccountUtil;
import com.tordenia.streaks.util.DateUtils;

import org.threeten.bp.Instant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncManager {
    String authToken;
    StreaksService service;
    Context context;
    /**
     * Set by the pull steps and by a 412 conflict in updateRemoteTask. Nothing resets it, so
     * reusing one instance would carry its value into a later run.
     */
    boolean dataChanged = false;

    public SyncManager(Context context, String authToken, StreaksService service) {
        this.authToken = authToken;
        this.service = service;
        this.context = context;
    }

    /*
    Pulls the tasks changed since the last sync. Tasks deleted on the server are
    destroyed locally; a task newer on the server is updated with its responses,
    a task newer locally is sent to the server together with its new responses.
     */
    private void pullTasks(String lastSyncedAt) throws IOException {
        // Synchronous call on the sync thread; lastSyncedAt is null on the first sync and is
        // passed as is.
        Response<TaskList> tasksResponse = service.getTasks(authToken, lastSyncedAt).execute();
        if (tasksResponse.isSuccessful()) {
            TaskList taskList = tasksResponse.body();
            Log.d("SyncManager", "Task List: " + taskList.toString());

            // Removed deleted tasks
            for (String deletedTaskId : taskList.deletedTaskIds) {
                Log.d("SyncManager", "Deleted task: " + deletedTaskId);
                // A deletion for a task that was never stored locally is ignored.
                Task deletedTask = Task.findByRemoteId(deletedTaskId);
                if (deletedTask != null) {
                    deletedTask.destroy(true);
                }
            }

            // Iterate through tasks and either update or create
            for (TaskBody taskData : taskList.tasks) {
                Log.d("SyncManager", "Finding task rid " + taskData.id + " to update");
                Task task = Task.findByRemoteId(taskData.id);
                // A task unknown locally is created and filled with all its responses (null
                // since-time) before the timestamp comparison below.
                if (task == null) {
                    task = new Task();
                    pullResponses(task, taskData, null);
                    dataChanged = true;
                }
                // Server copy newer, for example server 10:05 against local 10:00, so compareTo is
                // greater than zero: overwrite the local task and pull the responses changed since
                // the last sync. Equal timestamps take neither branch.
                if (taskData.getUpdatedAt().compareTo(task.getUpdatedAt()) > 0) {
                    pullResponses(task, taskData, lastSyncedAt);
                    dataChanged = true;
                } else if (taskData.getUpdatedAt().compareTo(task.getUpdatedAt()) < 0) {
                    // Local copy newer: push the task, then upload the responses updated after the
                    // last sync that have no remote id. If the push returns null, those responses
                    // are left for pushChanges.
                    Task updatedTask = updateRemoteTask(task);
                    if (updatedTask != null) {
                        pushResponses(com.tordenia.streaks.models.Response.getUpdatedAfter(updatedTask, DateUtils.parseIso8601(lastSyncedAt)), updatedTask);
                    }
                }
            }
        } else {
            Log.d("SyncManager", "Response for getting tasks wasn't successful");
            // Throwing here aborts the whole run, so no deletions or pushes are sent and
            // lastSyncedAt stays unchanged.
            throw new IOException("Getting tasks failed with " + tasksResponse.code());
        }


    }

    /**
     * Updates the task from the server body first, because the responses request is keyed by the
     * task's remote id.
     */
    private void pullResponses(Task task, TaskBody taskData, String lastSyncedAt)  throws IOException {
        task.updateFromTaskBody(taskData);
        Response<ResponseList> responsesResponse = service.getResponses(
                task.getRemoteId(), authToken, lastSyncedAt
        ).execute();
        if (responsesResponse.isSuccessful()) {
            // Deletions and upserts share one transaction, so a failure midway applies none of
            // them. endTransaction in finally runs whether or not setTransactionSuccessful was
            // reached.
            try {
                ActiveAndroid.beginTransaction();
                ResponseList responseList = responsesResponse.body();
                // Deleted responses
                for (String deletedResponseId : responseList.deletedResponseIds) {
                    Log.d("SyncManager", "Deleted response : " + deletedResponseId);
                    com.tordenia.streaks.models.Response deletedResponse = com.tordenia.streaks.models.Response.findByRemoteId(deletedResponseId);
                    if (deletedResponse != null) {
                        deletedResponse.delete();
                    }
                }
                // Changed responses
                for (ResponseBody responseData : responseList.responses) {
                    com.tordenia.streaks.models.Response response = responseData.findOrCreateResponse();
                    response.updateFromResponseBody(responseData);
                    // Set for every received response, even when its stored values end up
                    // unchanged.
                    dataChanged = true;
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else {
            Log.d("SyncManager", "Response for getting response wasn't successful");
        }
        Log.d("SyncManager", "Refreshing streak");
        // The streak is recomputed even when the request failed, from whatever responses are
        // stored; the failure is thrown only after that.
        task.refreshStreak();
        Log.d("SyncManager", "Streak refreshed. Last check in: " + task.getLastCheckIn().toEpochMilli());
        if (!responsesResponse.isSuccessful()) {
            throw new IOException("Getting responses failed with " + responsesResponse.code());
        }

    }

    /*
        Sends the responses that haven't been sent yet. They do not
        have corresponding remoteIds
     */
    private void pushResponses(List<com.tordenia.streaks.models.Response> responses, Task task) throws IOException {
        // Only responses without a remote id are sent; an empty result sends no request.
        List<com.tordenia.streaks.models.Response> unsynced = new ArrayList<>();
        for (com.tordenia.streaks.models.Response response : responses) {
            if (response.getRemoteId() == null) {
                unsynced.add(response);
            }
        }
        if (unsynced.size() != 0) {
            ResponseList responseList = new ResponseList(unsynced);

            Response<BulkResponseBody> bulkResponseResponse = service.sendBulkResponses(task.getRemoteId(), authToken, responseList).execute();
            if (bulkResponseResponse.isSuccessful()) {
                BulkResponseBody body = bulkResponseResponse.body();
                try {
                    ActiveAndroid.beginTransaction();
                    // Ids are matched by position: the i-th returned id belongs to the i-th
                    // unsynced response, so the server must answer in request order. For example,
                    // ids [41, 42] go to unsynced[0] and unsynced[1].
                    for (int i = 0; i < body.ids.size(); i++) {
                        Integer remoteId = body.ids.get(i);
                        unsynced.get(i).saveRemoteIdAfterSync(remoteId.toString(), body.getUpdatedAt());
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

            } else {
                // A failed bulk upload is only logged, and the responses keep no remote id.
                Log.d("SyncManager", "Response for sending bulk response wasn't successful");
            }


        }
    }

    // returns updated task if successful or null if failed
    private Task updateRemoteTask(Task task) throws IOException {
        Call<TaskBody> call = service.updateTask(task.getRemoteId(), authToken, new TaskBody(task));
        Response<TaskBody> taskResponse = call.execute();
        if (taskResponse.isSuccessful()) {
            task.updateFromTaskBody(taskResponse.body());
            return task;
        } else if (taskResponse.code() == 412) {
            TaskBody taskData = service.getTask(task.getRemoteId(), authToken).execute().body();
            task.updateFromTaskBody(taskData);
            dataChanged = true;
            return task;
        } else {
            return null;  // Error failed
        }
    }

    /**
     * A task that already has a remote id is returned without a request; null means the create
     * call failed.
     */
    private Task createRemoteTask(Task task) throws IOException {
        if (task.getRemoteId() == null) {
            Call<TaskBody> call = service.createTask(authToken, new TaskBody(task));
            Response<TaskBody> response = call.execute();
            if (response.isSuccessful()) {
                task.updateFromTaskBody(response.body());
                return task;
            } else {
                return null;
            }
        }
        return task;
    }

    /**
     * The local row is destroyed once the request returns, whatever its status; only an
     * IOException keeps it.
     */
    private void deleteTask(Task task) throws IOException {
        if (task.getRemoteId() != null) {
            service.deleteTask(task.getRemoteId(), authToken).execute();
        }
        task.destroy(true);
    }


    private void deleteResponse(com.tordenia.streaks.models.Response response) throws IOException {
        if (response.getRemoteId() != null) {
            // The delete is addressed by both the owning task's remote id and the response's own
            // remote id.
            Call<Void> call = service.deleteResponse(response.getTask().getRemoteId(), response.getRemoteId(), authToken);
            call.execute();
        }
        response.delete();
    }

    /**
     * Runs after the pull and before pushChanges, so server-side deletions are sent before any
     * creates or updates.
     */
    private void processDeletions() throws IOException {
        List<Task> deletedTasks = Task.deletedTasks();
        for (Task task : deletedTasks) {
            deleteTask(task);
        }
        List<com.tordenia.streaks.models.Response> deletedResponses = com.tordenia.streaks.models.Response.deletedResponses();
        for (com.tordenia.streaks.models.Response response : deletedResponses) {
            deleteResponse(response);
        }
    }

    /**
     * The first pass creates or updates tasks. The second sends pending responses for every task,
     * skipping those the server has not taken yet, as they still have no remote id.
     */
    private void pushChanges() throws IOException {
        // Create tasks that haven't been synced to online yet
        List<Task> tasks = Task.getAllTasks();
        // First pass: a task without a remote id is created and its unsynced responses are sent at
        // once. A task edited since its last sync (updatedAt after syncedAt) is updated.
        for (Task task : tasks) {
            if (task.getRemoteId() == null) {
                Task remoteTask = createRemoteTask(task);
                if (remoteTask != null) {
                    List<com.tordenia.streaks.models.Response> responses = task.unsyncedResponses();
                    pushResponses(responses, remoteTask);
                } else {
                    Log.d("SyncManager", "Sending new task data failed.");
                }
            } else if (task.getUpdatedAt().compareTo(task.getSyncedAt()) > 0) {
                updateRemoteTask(task);
            }
        }
        // Runs after the first pass, so tasks created there now have remote ids. pushResponses
        // still drops any response that already has one.
        for (Task task : tasks) {
            // A task the server has not taken yet has no remote id to send its responses to.
            if (task.getRemoteId() == null) continue;
            pushResponses(task.unsyncedResponses(), task);
        }
    }

    public boolean performSync() throws IOException {
        String lastSyncedAt = AccountUtil.getLastSyncedAt(context);
        // Captured before any request, so server changes made during this run fall after the saved
        // time and are pulled again next run.
        Instant currentDate = Instant.now();
        if (lastSyncedAt != null) {
            Log.d("SyncManager", "Sending new data with last synced at: " + lastSyncedAt);
        } else {
            Log.d("SyncManager", "Sending new data with last synced at: 0");
        }
        pullTasks(lastSyncedAt);
        processDeletions();
        pushChanges();

        // Reached only when all three phases return without an IOException.
        AccountUtil.saveLastSyncedAt(context, DateUtils.formatIso8601(currentDate));
        return dataChanged;
    }

}
