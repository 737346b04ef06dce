package com.tordenia.streaks.networking;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the app's web API. The base URL is a setting, read from the Java
 * system property "streaks.api.url" each time a service is created.
 */
public class ApiClient {
    public static final String API_URL_PROPERTY = "streaks.api.url";

    public static <S> S createService(Class<S> serviceClass) {
        String baseUrl = System.getProperty(API_URL_PROPERTY);
        // Retrofit needs the base URL to end with a slash for the relative paths of the service.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
