package com.tordenia.streaks.networking;

import com.google.gson.annotations.SerializedName;
import com.tordenia.streaks.models.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Responses changed since a time and the remote ids of those deleted since then; also the body
 * of a bulk send.
 */
public class ResponseList {
    public List<ResponseBody> responses;
    @SerializedName("deleted_response_ids")
    public List<String> deletedResponseIds;

    public ResponseList(List<Response> responses) {
        this.responses = new ArrayList<>();
        for (Response response : responses) {
            this.responses.add(new ResponseBody(response));
        }
        this.deletedResponseIds = new ArrayList<>();
    }
}
