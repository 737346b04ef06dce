/*
 * Copies a Task's fields into public fields named after the web API's JSON keys, turning the
 * check-in and update times into ISO 8601 text; getUpdatedAt parses the update time back through
 * DateUtils.
 */
package com.tordenia.streaks.networking;

import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.util.DateUtils;

import org.threeten.bp.Instant;

/**
 * A task as the web API sends and receives it. Times are ISO 8601 text.
 */
public class TaskBody {
    public String id;
    public String name;
    public String notification_time;
    public int streak;
    public String last_check_in;
    public String updated_at;

    public TaskBody(Task task) {
        id = task.getRemoteId();
        name = task.getName();
        notification_time = task.getNotificationTime();
        // The count sent is whatever streakToDisplay returns for the task.
        streak = task.streakToDisplay();
        last_check_in = DateUtils.formatIso8601(task.getLastCheckIn());
        updated_at = DateUtils.formatIso8601(task.getUpdatedAt());
    }

    public Instant getUpdatedAt() {
        return DateUtils.parseLocalDate(updated_at);
    }
}
