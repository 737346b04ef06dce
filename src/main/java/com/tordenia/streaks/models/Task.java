package com.tordenia.streaks.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tordenia.streaks.networking.TaskBody;
import com.tordenia.streaks.util.DateUtils;
import com.tordenia.streaks.util.StreakCalculator;

import org.threeten.bp.Instant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A daily habit. Like Response, rows are soft-deleted by setting deleted_at, so the next sync can
 * send the deletion; normal reads skip those rows.
 */
@Table(name = "tasks", id = "_id")
public class Task extends Model {
    public static final String COL_NAME = "name";
    public static final String COL_NOTIFICATION_TIME = "notification_time";
    public static final String COL_STREAK = "streak";
    public static final String COL_LAST_CHECK_IN = "last_check_in";
    public static final String COL_REMOTE_ID = "remote_id";
    public static final String COL_UPDATED_AT = "updated_at";
    public static final String COL_SYNCED_AT = "synced_at";
    public static final String COL_DELETED_AT = "deleted_at";

    @Column(name = COL_NAME)
    String name;

    /**
     * "HH:mm", or null for no reminder.
     */
    @Column(name = COL_NOTIFICATION_TIME)
    String notificationTime;

    @Column(name = COL_STREAK)
    int streak;

    @Column(name = COL_LAST_CHECK_IN)
    Instant lastCheckIn;

    @Column(name = COL_REMOTE_ID)
    String remoteId;

    @Column(name = COL_UPDATED_AT)
    Instant updatedAt;

    @Column(name = COL_SYNCED_AT)
    Instant syncedAt;

    @Column(name = COL_DELETED_AT)
    Instant deletedAt;

    public Task() {

    }

    /**
     * A new local task, not yet saved. notificationTime may be null.
     */
    public Task(String name, String notificationTime) {
        this.name = name;
        this.notificationTime = notificationTime;
        this.updatedAt = Instant.now();
    }

    public static Task loadById(long id) {
        return Model.load(Task.class, id);
    }

    public static Task findByRemoteId(String remoteId) {
        return new Select().from(Task.class).where(COL_REMOTE_ID + " = ?", remoteId).executeSingle();
    }

    /**
     * Every task not soft-deleted, oldest first.
     */
    public static List<Task> getAllTasks() {
        return new Select().from(Task.class).where(Response.QUERY_NON_DELETED).orderBy("_id").execute();
    }

    public static List<Task> deletedTasks() {
        return new Select().from(Task.class).where(COL_DELETED_AT + " > 0").execute();
    }

    public static void removeAll() {
        new Delete().from(Task.class).execute();
    }

    public String getName() {
        return name;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public Instant getUpdatedAt() {
        return updatedAt;
    }

    public Instant getSyncedAt() {
        return syncedAt;
    }

    /**
     * The day of the newest response as stored with the streak, or EPOCH when there is none.
     */
    public Instant getLastCheckIn() {
        return lastCheckIn != null ? lastCheckIn : Instant.EPOCH;
    }

    /**
     * Records a response stamped now and moves the streak on: one more after yesterday, unchanged
     * after an earlier response today, otherwise a new streak of 1.
     */
    public Response createResponse() {
        final Instant now = Instant.now();
        final Response response = Response.createResponse(this, now);
        if (!DateUtils.isSameDay(getLastCheckIn(), now)) {
            updateStreak(now, isStreakAlive() ? streak + 1 : 1);
        }
        return response;
    }

    public boolean isCompleteToday() {
        return Response.responseForToday(this) != null;
    }

    /**
     * The dates of the live responses, newest first.
     */
    public List<Date> getResponseDates() {
        final List<Response> responses = new Select().from(Response.class)
                .where(Response.COL_TASK_ID + " = ?", getId())
                .and(Response.QUERY_NON_DELETED)
                .orderBy(Response.COL_FOR_DATE + " DESC")
                .execute();
        final List<Date> dates = new ArrayList<>();
        for (Response response : responses) {
            dates.add(DateUtils.toDate(response.forDate()));
        }
        return dates;
    }

    /**
     * Adds a response on the given day if it has none, otherwise soft-deletes that day's
     * responses, then refreshes the streak. Returns the toggled day.
     */
    public Date toggleResponse(Instant date) {
        final Instant start = DateUtils.startOfDay(date);
        final Instant end = DateUtils.startOfNextDay(date);
        if (Response.responsesFor(this, start, end).isEmpty()) {
            Response.createResponse(this, date);
        } else {
            Response.deleteFor(this, start, end);
        }
        refreshStreak();
        return DateUtils.toDate(date);
    }

    /**
     * True when the last check-in was today or yesterday.
     */
    public boolean isStreakAlive() {
        final Instant now = Instant.now();
        final Instant lastCheckIn = getLastCheckIn();
        return DateUtils.isSameDay(lastCheckIn, now)
                || DateUtils.isSameDay(lastCheckIn, now.atZone(DateUtils.defaultZone).minusDays(1L).toInstant());
    }

    /**
     * The stored streak, or 0 once it has lapsed.
     */
    public int streakToDisplay() {
        return isStreakAlive() ? streak : 0;
    }

    public void updateStreak(Instant lastCheckIn, int streak) {
        this.lastCheckIn = lastCheckIn;
        this.streak = streak;
        save();
    }

    /**
     * Sets the streak and last check-in from the stored responses: the run of days that ends with
     * the newest response.
     */
    public void refreshStreak() {
        final List<Date> dates = getResponseDates();
        if (dates.isEmpty()) {
            updateStreak(Instant.EPOCH, 0);
        } else {
            updateStreak(DateUtils.toLocalDate(dates.get(0)), StreakCalculator.calculateStreaks(dates)[0]);
        }
    }

    public void updateNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
        updatedAt = Instant.now();
        save();
    }

    public void updateNameAndTime(String name, String notificationTime) {
        this.name = name;
        this.notificationTime = notificationTime;
        updatedAt = Instant.now();
        save();
    }

    /**
     * Soft delete: stamps deletedAt, so the task leaves getAllTasks and shows up in deletedTasks
     * until the next sync removes it.
     */
    public void destroy() {
        destroy(false);
    }

    /**
     * true removes the task and its responses. false soft-deletes the task by stamping deletedAt
     * and saving.
     */
    public void destroy(boolean auxiliaryOnly) {
        if (auxiliaryOnly) {
            new Delete().from(Response.class).where(Response.COL_TASK_ID + " = ?", getId()).execute();
            delete();
        } else {
            deletedAt = Instant.now();
            save();
        }
    }

    /**
     * Takes the server's copy; both updatedAt and syncedAt become the server's update time.
     */
    public void updateFromTaskBody(TaskBody body) {
        remoteId = body.id;
        name = body.name;
        notificationTime = body.notification_time;
        streak = body.streak;
        lastCheckIn = body.last_check_in != null ? DateUtils.parseLocalDate(body.last_check_in) : null;
        updatedAt = body.getUpdatedAt();
        syncedAt = body.getUpdatedAt();
        save();
    }

    /**
     * Live responses of this task that have no remote id yet.
     */
    public List<Response> unsyncedResponses() {
        return new Select().from(Response.class)
                .where(Response.COL_TASK_ID + " = ?", getId())
                .and(Response.COL_REMOTE_ID + " IS NULL")
                .and(Response.QUERY_NON_DELETED)
                .execute();
    }
}
