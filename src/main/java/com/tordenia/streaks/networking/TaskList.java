package com.tordenia.streaks.networking;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tasks changed since a time, and the remote ids of tasks deleted since then.
 */
public class TaskList {
    public List<TaskBody> tasks;
    @SerializedName("deleted_task_ids")
    public List<String> deletedTaskIds;
}
