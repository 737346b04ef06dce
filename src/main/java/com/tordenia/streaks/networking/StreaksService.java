package com.tordenia.streaks.networking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's web API. Every call but sign-up, login and forgot password carries the access token
 * in the Authorization header. A null "since" asks for everything.
 */
public interface StreaksService {
    @POST("users")
    Call<TokenResponse> signUp(@Body CreateUserBody body);

    @POST("sessions")
    Call<TokenResponse> login(@Body CreateUserBody body);

    @DELETE("sessions")
    Call<Void> logout(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("passwords")
    Call<Void> forgotPassword(@Field("email") String email);

    @GET("tasks")
    Call<TaskList> getTasks(@Header("Authorization") String token, @Query("since") String since);

    @GET("tasks/{id}")
    Call<TaskBody> getTask(@Path("id") String id, @Header("Authorization") String token);

    @POST("tasks")
    Call<TaskBody> createTask(@Header("Authorization") String token, @Body TaskBody task);

    /**
     * Answers 412 when the server copy is newer than the task sent.
     */
    @PUT("tasks/{id}")
    Call<TaskBody> updateTask(@Path("id") String id, @Header("Authorization") String token, @Body TaskBody task);

    @DELETE("tasks/{id}")
    Call<Void> deleteTask(@Path("id") String id, @Header("Authorization") String token);

    @GET("tasks/{task_id}/responses")
    Call<ResponseList> getResponses(@Path("task_id") String taskId, @Header("Authorization") String token, @Query("since") String since);

    /**
     * The reply lists the new ids in the order the responses were sent.
     */
    @POST("tasks/{task_id}/responses/bulk")
    Call<BulkResponseBody> sendBulkResponses(@Path("task_id") String taskId, @Header("Authorization") String token, @Body ResponseList responses);

    @DELETE("tasks/{task_id}/responses/{id}")
    Call<Void> deleteResponse(@Path("task_id") String taskId, @Path("id") String responseId, @Header("Authorization") String token);
}
