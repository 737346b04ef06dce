/*
 * Persists one day's mark for a task as a row in the responses table and keeps it in step with a
 * server copy. Queries compare the Instant columns against toEpochMilli() values, which matches
 * the Long that InstantSerializer writes. Deletion is either hard, which removes the row, or soft,
 * which sets deleted_at to now. The date-range and latest-response reads add QUERY_NON_DELETED so
 * soft-deleted rows drop out. Sync goes through the ResponseBody constructor,
 * updateFromResponseBody and saveRemoteIdAfterSync, which set remoteId, syncedAt and the local
 * updatedAt.
 */
package com.tordenia.streaks.models;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.tordenia.streaks.networking.ResponseBody;
import com.tordenia.streaks.util.DateUtils;

import org.threeten.bp.Instant;

import java.util.Date;
import java.util.List;

@Table(name = "responses", id = "_id")
public class Response extends Model {
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_REMOTE_ID = "remote_id";
    public static final String COL_SYNCED_AT = "synced_at";
    public static final String COL_UPDATED_AT = "updated_at";
    public static final String COL_DELETED_AT = "deleted_at";
    public static final String COL_FOR_DATE = "for_date";
    public static final String COL_POSITIVE = "positive";

    /**
     * Keeps rows whose deleted_at is 0 or NULL, so a row that was never deleted passes whichever
     * way the column was left empty.
     */
    public static final String QUERY_NON_DELETED = "(deleted_at = 0 OR deleted_at IS NULL)";

    @Column(name = "task_id")
    Task task;

    @Column(name = "for_date")
    Instant forDate;

    /**
     * The value field is stored in a column named positive; createResponse always stores 1.
     */
    @Column(name = "positive")
    int value;

    @Column(name = "updated_at")
    Instant updatedAt;

    @Column(name = "deleted_at")
    Instant deletedAt;

    @Column(name = "remote_id")
    String remoteId;

    @Column(name = "synced_at")
    Instant syncedAt;

    public Response() {

    }

    /**
     * Saves immediately with value 1 and updatedAt set to now. remoteId and syncedAt stay null
     * until a sync fills them.
     */
    static Response createResponse(Task task, Instant date) {
        final Response response = new Response();
        response.value = 1;
        response.forDate = date;
        response.task = task;
        response.updatedAt = Instant.now();
        response.save();
        return response;
    }

    public static void deleteFor(Task task, Instant startOfDate, Instant endOfDate) {
        deleteFor(task, startOfDate, endOfDate, false);
    }

    /**
     * When onServerAsWell is true, the matching rows are removed outright. Otherwise they stay and
     * get deleted_at set to the current time in millis, so deletedResponses can still find them.
     * Both date bounds are inclusive.
     */
    public static void deleteFor(Task task, Instant startOfDate, Instant endOfDate, boolean onServerAsWell) {
        if (onServerAsWell) {
            new Delete().from(Response.class)
                    .where(COL_TASK_ID + " = " + task.getId())
                    .and(COL_FOR_DATE + " >= " + startOfDate.toEpochMilli())
                    .and(COL_FOR_DATE + " <= " + endOfDate.toEpochMilli())
                    .execute();
        } else {
            new Update(Response.class)
                    .set(COL_DELETED_AT + " = ?", new Date().getTime())
                    .where(COL_TASK_ID + " = " + task.getId() + " AND " +
                            COL_FOR_DATE + " >= " + startOfDate.toEpochMilli() + " AND " +
                            COL_FOR_DATE + " <= " + endOfDate.toEpochMilli())
                    .execute();
        }
    }

    /**
     * Returns soft-deleted rows only; rows with deleted_at 0 or NULL are excluded.
     */
    public static List<Response> deletedResponses() {
        return new Select().from(Response.class).where("deleted_at > 0").execute();
    }

    public static Response findByRemoteId(String remoteId) {
        return new Select().from(Response.class).where("remote_id = ?", remoteId).executeSingle();
    }

    public static List<Response> getAllAfter(Instant fromDate) {
        return new Select()
                .from(Response.class)
                .where(COL_FOR_DATE + " >= ?", fromDate.toEpochMilli())
                .and(QUERY_NON_DELETED)
                .execute();
    }

    /**
     * The comparison is strict: a row whose updated_at equals lastRefreshedSince is not returned.
     */
    public static List<Response> getUpdatedAfter(Task task, Date lastRefreshedSince) {
        return new Select()
                .from(Response.class)
                .where(COL_TASK_ID + " = " + task.getId())
                .and(COL_UPDATED_AT + " > " + lastRefreshedSince.getTime())
                .and(QUERY_NON_DELETED)
                .execute();
    }

    /**
     * Orders by for_date descending and takes the first row, so the result is the non-deleted
     * response with the latest day, or null when none matches.
     */
    public static Response latestResponse(Task task) {
        return new Select()
                .from(Response.class)
                .where(COL_TASK_ID + " = ?", task.getId())
                .and(QUERY_NON_DELETED)
                .orderBy(COL_FOR_DATE + " DESC")
                .executeSingle();
    }

    public static Response loadById(long id) {
        return Model.load(Response.class, id);
    }

    public static void removeAll() {
        new Delete().from(Response.class).execute();
    }

    /**
     * Both bounds are inclusive, so a response stamped at the start of today is found and a
     * future-dated one is not.
     */
    static Response responseForToday(Task task) {
        return new Select().from(Response.class)
                .where(COL_TASK_ID + " = " + task.getId())
                .and(COL_FOR_DATE + " >= " + DateUtils.startOfTodayMillis())
                .and(COL_FOR_DATE + " <= ?", DateUtils.startOfNextDay(Instant.now()).toEpochMilli())
                .and(QUERY_NON_DELETED)
                .executeSingle();
    }

    public static List<Response> responsesFor(Task task, Instant startOfDate, Instant endOfDate) {
        return responsesFor(task.getId(), startOfDate, endOfDate);
    }

    public static List<Response> responsesFor(Long taskId, Instant startOfDate, Instant endOfDate) {
        return new Select()
                .from(Response.class)
                .where(COL_TASK_ID + " = " + taskId)
                .and(COL_FOR_DATE + " >= " + startOfDate.toEpochMilli())
                .and(COL_FOR_DATE + " <= " + endOfDate.toEpochMilli())
                .and(QUERY_NON_DELETED)
                .execute();
    }

    /**
     * Builds an unsaved row from a server body. for_date comes from parsing set_at, the task is
     * looked up by its remote id, and syncedAt takes the server's update time while updatedAt
     * stays null. The caller must call save().
     */
    public Response(ResponseBody response) {
        remoteId = response.id;
        value = response.value;
        forDate = DateUtils.parseLocalDate(response.set_at);
        task = Task.findByRemoteId(response.task_id);
        syncedAt = response.getUpdatedAt();
    }

    /**
     * auxiliaryOnly true removes the row. false keeps it as a soft delete by stamping deletedAt
     * and saving.
     */
    public void destroy(boolean auxiliaryOnly) {
        if (auxiliaryOnly) {
            delete();
        } else {
            deletedAt = Instant.now();
            save();
        }
    }

    public Instant forDate() {
        return forDate;
    }

    public Uri getContentUri() {
        return ContentProvider.createUri(getClass(), getId());
    }

    public String getRemoteId() {
        return remoteId;
    }

    public Instant getSyncedAt() {
        return syncedAt;
    }

    public Task getTask() {
        return task;
    }

    public Instant getUpdatedAt() {
        return updatedAt;
    }

    public int getValue() {
        return value;
    }

    public void saveRemoteIdAfterSync(String id, Instant updateTime) {
        remoteId = id;
        syncedAt = updateTime;
        updatedAt = Instant.now();
        save();
    }

    /**
     * Joins the task id and the for_date day in ISO form with a colon; for example, task 42 gives
     * "42:" followed by yyyy-MM-dd in DateUtils.defaultZone.
     */
    public String toKey() {
        return task.getId() + ":" + DateUtils.formatShortDate(forDate);
    }

    @Override
    public String toString() {
        return (task != null ? task.getName() : null) + ": " + forDate;
    }

    public void updateFromResponseBody(ResponseBody response) {
        value = response.value;
        syncedAt = response.getUpdatedAt();
        updatedAt = Instant.now();
        remoteId = response.id;
        forDate = DateUtils.parseLocalDate(response.set_at);
        if (task == null) {
            task = Task.findByRemoteId(response.task_id);
        }
        // If the owning task's updatedAt is earlier than this response's new updatedAt, it is
        // raised to match, so the task reads as changed no earlier than its response. A task with
        // a null updatedAt is left alone.
        if (task != null && task.updatedAt != null && task.updatedAt.toEpochMilli() < updatedAt.toEpochMilli()) {
            task.updatedAt = updatedAt;
            task.save();
        }
        save();

    }

}
