package com.tordenia.streaks.networking;

import com.tordenia.streaks.models.Response;
import com.tordenia.streaks.util.DateUtils;

import org.threeten.bp.Instant;

/**
 * A response (one day's check-in of a task) as the web API sends and receives it. set_at is the
 * day it counts for, updated_at the server's last change of it.
 */
public class ResponseBody {
    public String id;
    public int value;
    public String set_at;
    public String task_id;
    public String updated_at;

    public ResponseBody(Response response) {
        id = response.getRemoteId();
        value = response.getValue();
        set_at = DateUtils.formatIso8601(response.forDate());
        task_id = response.getTask().getRemoteId();
        updated_at = DateUtils.formatIso8601(response.getUpdatedAt());
    }

    public Instant getUpdatedAt() {
        return DateUtils.parseLocalDate(updated_at);
    }

    /**
     * The local response with this remote id, or a new unsaved one built from this body.
     */
    public Response findOrCreateResponse() {
        Response response = Response.findByRemoteId(id);
        if (response == null) {
            response = new Response(this);
        }
        return response;
    }
}
