package com.tordenia.streaks.networking;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the app's web API. The base URL is a setting, read from the Java
 * system property "streaks.api.url" (ending in "/") each time a service is created.
 */
public class ApiClient {
    public static final String API_URL_PROPERTY = "streaks.api.url";

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
