package com.tordenia.streaks.networking;

import com.google.gson.annotations.SerializedName;

/**
 * Credentials for sign-up and login, with the push token and device id of this device.
 */
public class CreateUserBody {
    public User user;
    @SerializedName("fcm_token")
    public String fcmToken;
    @SerializedName("device_id")
    public String deviceId;

    public CreateUserBody(String email, String password, String fcmToken, String deviceId) {
        this.user = new User();
        this.user.email = email;
        this.user.password = password;
        this.fcmToken = fcmToken;
        this.deviceId = deviceId;
    }

    public static class User {
        public String email;
        public String password;
    }
}
