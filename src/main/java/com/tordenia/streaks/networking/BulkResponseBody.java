package com.tordenia.streaks.networking;

import com.tordenia.streaks.util.DateUtils;

import org.threeten.bp.Instant;

import java.util.List;

/**
 * Reply to a bulk send: the new remote ids in the order the responses were sent, and the server
 * time they were stored at.
 */
public class BulkResponseBody {
    public List<Integer> ids;
    public String updated_at;

    public Instant getUpdatedAt() {
        return DateUtils.parseLocalDate(updated_at);
    }
}
