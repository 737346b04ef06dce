/*
 * Holds the access token read from the JSON key access_token.
 */
package com.tordenia.streaks.networking;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("access_token")
    public String accessToken;
}
